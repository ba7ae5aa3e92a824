/*
 * Four step states, each carrying a label equal to its own name.
 */
package unnamed;

public enum StepState {
    DONE("DONE"),
    NEXT("NEXT"),
    RUNNING("RUNNING"),
    WAITING("WAITING");

    public final String label;

    StepState(String stringValue) {
        this.label = stringValue;
    }
}
