/*
 * Callback adapter that runs a wrapped callback, discards its result and returns the shared unit
 * value.
 */
package unnamed;

public final class UnitAction implements Callback {
    public final java.lang.Object action;

    public UnitAction(java.lang.Object action) {
        this.action = action;
    }

    @Override
    public java.lang.Object call() {
        ((Callback) this.action).call();
        return ViewHelper.UNIT;
    }
}
