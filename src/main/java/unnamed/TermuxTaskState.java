/*
 * Immutable record of one task run: its start and last-update times, whether it is still running,
 * and an outcome that may be unknown. succeeded, exitCode and message may each be null. equals
 * compares all six fields and treats two nulls as equal. hashCode folds the same fields in the
 * same order with multiplier 31, so equal states hash alike.
 */
package unnamed;

public final class TermuxTaskState {
    public final long startedAt;
    public final long updatedAt;
    public final boolean running;
    public final Boolean succeeded;
    public final Integer exitCode;
    public final String message;

    public TermuxTaskState(
      long startedAt,
      long updatedAt,
      boolean running,
      Boolean succeeded,
      Integer exitCode,
      String message
    ) {
        this.startedAt = startedAt;
        this.updatedAt = updatedAt;
        this.running = running;
        this.succeeded = succeeded;
        this.exitCode = exitCode;
        this.message = message;
    } 

    @Override
    public final boolean equals(Object object) {
        if (this == object)
            return true;
        if (!(object instanceof TermuxTaskState))
            return false;

        TermuxTaskState other = (TermuxTaskState) object;
        if (startedAt != other.startedAt)
            return false;
        if (updatedAt != other.updatedAt)
            return false;
        if (running != other.running)
            return false;
        if (!ZoneGazeUtils.equalsNullSafe(succeeded, other.succeeded))
            return false;
        if (!ZoneGazeUtils.equalsNullSafe(exitCode, other.exitCode))
            return false;
        if (!ZoneGazeUtils.equalsNullSafe(message, other.message))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Long.hashCode(startedAt) * 31;

        result = (Long.hashCode(updatedAt) + result) * 31;
        // The running flag is folded through HashCombiner, the same way ServerState folds its four
        // flags.
        result = HashCombiner.combineHash(running, result, 31);

        // A null succeeded, exitCode or message contributes 0 to the hash, which matches equals
        // treating two nulls as equal.
        int hashResult = 0;

        Boolean resultBoolean = succeeded;
        if (resultBoolean != null)
            hashResult = resultBoolean.hashCode();

        result = (result + hashResult) * 31;
        hashResult = 0;

        Integer in = exitCode;
        if (in != null)
            hashResult = in.hashCode();

        result = (result + hashResult) * 31;
        result = result + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        return "TermuxTaskState(startedAt=" + startedAt + ", updatedAt=" + updatedAt + ", running=" + running + ", succeeded=" + succeeded +
          ", exitCode=" + exitCode + ", message=" + message + ")";
    }
}
