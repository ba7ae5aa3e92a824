package unnamed;

/**
 * A start or stop in progress for one server: its label ("Starting" or "Stopping") and when it began.
 */
public final class PendingOperation {
    public final String serverId;
    public final String label;
    public final long startedAt;

    /**
     * All fields are final, so a new label or start time needs a new instance.
     */
    public PendingOperation(String serverId, String label, long startedAt) {
        this.serverId = serverId;
        this.label = label;
        this.startedAt = startedAt;
    }
}
