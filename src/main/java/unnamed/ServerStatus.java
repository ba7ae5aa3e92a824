/*
 * Order matters: ViewHelper.colorForState picks colors by these ordinals.
 */
package unnamed;

public enum ServerStatus {
    STOPPED,
    STARTING,
    STOPPING,
    RUNNING,
    EXTERNAL,
    BLOCKED,
    FAILED
}
