/*
 * Immutable record of one Termux probe: start and update times, a connected flag, tool and Git
 * configuration flags, the Git public key, and an optional exit code and error message.
 * isExternalAppsAllowed classifies the error text. equals and hashCode cover all twelve fields,
 * treating gitPublicKey, exitCode and errorMessage as nullable and the rest as primitives.
 */
package unnamed;

import java.util.Locale;

public final class TermuxProbeSnapshot {
    /**
     * The long timestamps are stored as given; nothing here requires startedAt to precede
     * updatedAt.
     */
    public final long startedAt;
    public final long updatedAt;
    public final boolean connected;
    public final boolean nodeInstalled;
    public final boolean gitInstalled;
    public final boolean gitIdentityConfigured;
    public final boolean gitSshKeyConfigured;
    public final String gitPublicKey;
    public final boolean runtimeInstalled;
    public final boolean workspaceReady;
    /**
     * Boxed so null stays distinct from every real code. It is compared with equalsNullSafe rather
     * than ==, which on Integer would compare references.
     */
    public final Integer exitCode;
    public final String errorMessage;

    public TermuxProbeSnapshot(long startedAt, long updatedAt, boolean connected, boolean nodeInstalled, boolean gitInstalled, boolean gitIdentityConfigured, boolean gitSshKeyConfigured, String gitPublicKey, boolean runtimeInstalled, boolean workspaceReady, Integer exitCode, String errorMessage) {
        this.startedAt = startedAt;
        this.updatedAt = updatedAt;
        this.connected = connected;
        this.nodeInstalled = nodeInstalled;
        this.gitInstalled = gitInstalled;
        this.gitIdentityConfigured = gitIdentityConfigured;
        this.gitSshKeyConfigured = gitSshKeyConfigured;
        this.gitPublicKey = gitPublicKey;
        this.runtimeInstalled = runtimeInstalled;
        this.workspaceReady = workspaceReady;
        this.exitCode = exitCode;
        this.errorMessage = errorMessage;
    }

    // True when the error is the known "external commands disabled" message
    // or mentions both "allow-external-apps" and "true".
    public final boolean isExternalAppsAllowed() {
        // A null or blank message short-circuits to false before any matching is attempted.
        String message = this.errorMessage;
        boolean blank;
        if (message == null) {
            blank = true;
        } else {
            blank = StringUtils.isBlank(message);
        }

        boolean result;
        if (blank) {
            result = false;
        } else {
            // The exact sentence is checked case-sensitively against the original text. Only the
            // fallback test lowercases, using Locale.ROOT so results do not depend on the device
            // locale.
            if (!message.equals("Termux external commands are disabled. Open Termux, paste the copied command, close Termux fully, reopen it, then tap Check connection.")) {
                message = message.toLowerCase(Locale.ROOT);
                // Both words may sit anywhere in the message. For example, "Set
                // allow-external-apps = TRUE" lowercases to a match and returns true, while
                // "allow-external-apps missing" returns false.
                if (!StringUtils.contains(message, "allow-external-apps") || !StringUtils.contains(message, "true")) {
                    result = false;
                    return result;
                }
            }

            result = true;
        }

        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TermuxProbeSnapshot)) {
            return false;
        } else {
            TermuxProbeSnapshot snapshot = (TermuxProbeSnapshot) other;
            // Primitive fields are compared directly and the nullable ones through equalsNullSafe;
            // the checks stop at the first difference.
            if (this.startedAt != snapshot.startedAt) {
                return false;
            } else if (this.updatedAt != snapshot.updatedAt) {
                return false;
            } else if (this.connected != snapshot.connected) {
                return false;
            } else if (this.nodeInstalled != snapshot.nodeInstalled) {
                return false;
            } else if (this.gitInstalled != snapshot.gitInstalled) {
                return false;
            } else if (this.gitIdentityConfigured != snapshot.gitIdentityConfigured) {
                return false;
            } else if (this.gitSshKeyConfigured != snapshot.gitSshKeyConfigured) {
                return false;
            } else if (!ZoneGazeUtils.equalsNullSafe(this.gitPublicKey, snapshot.gitPublicKey)) {
                return false;
            } else if (this.runtimeInstalled != snapshot.runtimeInstalled) {
                return false;
            } else if (this.workspaceReady != snapshot.workspaceReady) {
                return false;
            } else if (!ZoneGazeUtils.equalsNullSafe(this.exitCode, snapshot.exitCode)) {
                return false;
            } else {
                return ZoneGazeUtils.equalsNullSafe(this.errorMessage, snapshot.errorMessage);
            }
        }
    }

    @Override
    public final int hashCode() {
        int fieldHash;
        // Starts from startedAt and keeps the accumulator multiplied by 31 ahead of each next
        // field. The last field, errorMessage, is therefore added without a trailing multiply.
        int result = Long.hashCode(this.startedAt);
        int updatedHash = Long.hashCode(this.updatedAt);
        result = (result * 31 + updatedHash) * 31;
        // Each boolean is folded in by HashCombiner.combineHash with multiplier 31, in the same
        // order equals tests the fields.
        result = HashCombiner.combineHash(this.connected, result, 31);
        result = HashCombiner.combineHash(this.nodeInstalled, result, 31);
        result = HashCombiner.combineHash(this.gitInstalled, result, 31);
        result = HashCombiner.combineHash(this.gitIdentityConfigured, result, 31);
        result = HashCombiner.combineHash(this.gitSshKeyConfigured, result, 31);
        String publicKey = this.gitPublicKey;
        // Preset to 0 so a null errorMessage adds 0, as a null gitPublicKey or exitCode does
        // below.
        int messageHash = 0;
        if (publicKey == null) {
            fieldHash = 0;
        } else {
            fieldHash = publicKey.hashCode();
        }

        result = (result + fieldHash) * 31;
        result = HashCombiner.combineHash(this.runtimeInstalled, result, 31);
        result = HashCombiner.combineHash(this.workspaceReady, result, 31);
        Integer code = this.exitCode;
        if (code == null) {
            fieldHash = 0;
        } else {
            fieldHash = code.hashCode();
        }

        result = (result + fieldHash) * 31;
        String message = this.errorMessage;
        if (message != null) {
            messageHash = message.hashCode();
        }

        result += messageHash;

        return result;
    }

    @Override
    public final String toString() {
        // Prints every field, including the full gitPublicKey and errorMessage text.
        return "TermuxProbeSnapshot(startedAt=" + this.startedAt + ", updatedAt=" + this.updatedAt + ", connected=" + this.connected + ", nodeInstalled=" + this.nodeInstalled + ", gitInstalled=" + this.gitInstalled + ", gitIdentityConfigured=" + this.gitIdentityConfigured + ", gitSshKeyConfigured=" + this.gitSshKeyConfigured + ", gitPublicKey=" + this.gitPublicKey + ", runtimeInstalled=" + this.runtimeInstalled + ", workspaceReady=" + this.workspaceReady + ", exitCode=" + this.exitCode + ", errorMessage=" + this.errorMessage + ")";
    }
}
