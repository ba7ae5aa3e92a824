/*
 * Immutable snapshot of the Termux integration: install and build facts, run-command permission
 * flags, bridge and setup progress, tool and Git configuration, a TermuxTaskState for setup, four
 * can-flags and a diagnostic text. The constructor only stores its 26 arguments, so any relation
 * among them is the caller's to keep. equals and hashCode cover every field in declaration order.
 * versionName and gitPublicKey may be null, while setup and diagnostic are dereferenced directly
 * and must not be.
 */
package unnamed;

public final class TermuxRuntimeState {
    public final boolean installed;
    /**
     * May be null; equals uses equalsNullSafe and hashCode maps null to 0.
     */
    public final String versionName;
    public final boolean googlePlayBuild;
    /**
     * Three independent permission flags. Nothing here enforces that granted implies requested or
     * known, and each is compared and hashed on its own.
     */
    public final boolean runCommandPermissionKnown;
    public final boolean runCommandPermissionRequested;
    public final boolean runCommandPermissionGranted;
    public final boolean runtimeAssetAvailable;
    /**
     * Connected and checking are separate flags, so a state may carry both as true; the class does
     * not reject that combination.
     */
    public final boolean commandBridgeConnected;
    public final boolean commandBridgeChecking;
    public final boolean termuxOpenedForSetup;
    /**
     * The blocked and command-copied flags are likewise stored independently of each other.
     */
    public final boolean termuxExternalAppsBlocked;
    public final boolean termuxExternalAppsCommandCopied;
    public final boolean termuxOverlayPermissionGranted;
    /**
     * These seven fields, nodeInstalled through workspaceReady, share names and types with
     * TermuxProbeSnapshot's; gitPublicKey is nullable here as there.
     */
    public final boolean nodeInstalled;
    public final boolean gitInstalled;
    public final boolean gitIdentityConfigured;
    public final boolean gitSshKeyConfigured;
    public final String gitPublicKey;
    public final boolean runtimeInstalled;
    public final boolean workspaceReady;
    /**
     * Must be non-null, because equals calls setup.equals and hashCode calls setup.hashCode
     * without a check.
     */
    public final TermuxTaskState setup;
    /**
     * The action flags are stored as passed. The constructor does not derive them from the state
     * flags above, so callers must keep them consistent.
     */
    public final boolean canRequestPermission;
    public final boolean canCheckConnection;
    public final boolean canRunCommand;
    public final boolean canSetup;
    /**
     * Must be non-null, since equals and hashCode call its methods directly.
     */
    public final String diagnostic;

    /**
     * Argument order matches field order. With 26 mostly boolean parameters, transposed arguments
     * still compile, so the sequence must be followed exactly.
     */
    public TermuxRuntimeState(boolean installed, String versionName, boolean googlePlayBuild, boolean runCommandPermissionKnown, boolean runCommandPermissionRequested, boolean runCommandPermissionGranted, boolean runtimeAssetAvailable, boolean commandBridgeConnected, boolean commandBridgeChecking, boolean termuxOpenedForSetup, boolean termuxExternalAppsBlocked, boolean termuxExternalAppsCommandCopied, boolean termuxOverlayPermissionGranted, boolean nodeInstalled, boolean gitInstalled, boolean gitIdentityConfigured, boolean gitSshKeyConfigured, String gitPublicKey, boolean runtimeInstalled, boolean workspaceReady, TermuxTaskState setup, boolean canRequestPermission, boolean canCheckConnection, boolean canRunCommand, boolean canSetup, String diagnostic) {
        this.installed = installed;
        this.versionName = versionName;
        this.googlePlayBuild = googlePlayBuild;
        this.runCommandPermissionKnown = runCommandPermissionKnown;
        this.runCommandPermissionRequested = runCommandPermissionRequested;
        this.runCommandPermissionGranted = runCommandPermissionGranted;
        this.runtimeAssetAvailable = runtimeAssetAvailable;
        this.commandBridgeConnected = commandBridgeConnected;
        this.commandBridgeChecking = commandBridgeChecking;
        this.termuxOpenedForSetup = termuxOpenedForSetup;
        this.termuxExternalAppsBlocked = termuxExternalAppsBlocked;
        this.termuxExternalAppsCommandCopied = termuxExternalAppsCommandCopied;
        this.termuxOverlayPermissionGranted = termuxOverlayPermissionGranted;
        this.nodeInstalled = nodeInstalled;
        this.gitInstalled = gitInstalled;
        this.gitIdentityConfigured = gitIdentityConfigured;
        this.gitSshKeyConfigured = gitSshKeyConfigured;
        this.gitPublicKey = gitPublicKey;
        this.runtimeInstalled = runtimeInstalled;
        this.workspaceReady = workspaceReady;
        this.setup = setup;
        this.canRequestPermission = canRequestPermission;
        this.canCheckConnection = canCheckConnection;
        this.canRunCommand = canRunCommand;
        this.canSetup = canSetup;
        this.diagnostic = diagnostic;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TermuxRuntimeState)) {
            return false;
        } else {
            TermuxRuntimeState state = (TermuxRuntimeState) other;
            // Compares fields in declaration order and returns false at the first difference; only
            // versionName and gitPublicKey go through equalsNullSafe.
            if (this.installed != state.installed) {
                return false;
            } else if (!ZoneGazeUtils.equalsNullSafe(this.versionName, state.versionName)) {
                return false;
            } else if (this.googlePlayBuild != state.googlePlayBuild) {
                return false;
            } else if (this.runCommandPermissionKnown != state.runCommandPermissionKnown) {
                return false;
            } else if (this.runCommandPermissionRequested != state.runCommandPermissionRequested) {
                return false;
            } else if (this.runCommandPermissionGranted != state.runCommandPermissionGranted) {
                return false;
            } else if (this.runtimeAssetAvailable != state.runtimeAssetAvailable) {
                return false;
            } else if (this.commandBridgeConnected != state.commandBridgeConnected) {
                return false;
            } else if (this.commandBridgeChecking != state.commandBridgeChecking) {
                return false;
            } else if (this.termuxOpenedForSetup != state.termuxOpenedForSetup) {
                return false;
            } else if (this.termuxExternalAppsBlocked != state.termuxExternalAppsBlocked) {
                return false;
            } else if (this.termuxExternalAppsCommandCopied != state.termuxExternalAppsCommandCopied) {
                return false;
            } else if (this.termuxOverlayPermissionGranted != state.termuxOverlayPermissionGranted) {
                return false;
            } else if (this.nodeInstalled != state.nodeInstalled) {
                return false;
            } else if (this.gitInstalled != state.gitInstalled) {
                return false;
            } else if (this.gitIdentityConfigured != state.gitIdentityConfigured) {
                return false;
            } else if (this.gitSshKeyConfigured != state.gitSshKeyConfigured) {
                return false;
            } else if (!ZoneGazeUtils.equalsNullSafe(this.gitPublicKey, state.gitPublicKey)) {
                return false;
            } else if (this.runtimeInstalled != state.runtimeInstalled) {
                return false;
            } else if (this.workspaceReady != state.workspaceReady) {
                return false;
            } else if (!this.setup.equals(state.setup)) {
                return false;
            } else if (this.canRequestPermission != state.canRequestPermission) {
                return false;
            } else if (this.canCheckConnection != state.canCheckConnection) {
                return false;
            } else if (this.canRunCommand != state.canRunCommand) {
                return false;
            } else if (this.canSetup != state.canSetup) {
                return false;
            } else {
                // String.equals returns false when the other diagnostic is null, but a null
                // diagnostic on this side throws.
                return this.diagnostic.equals(state.diagnostic);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode gives 1231 for true and 1237 for false, so installed=true starts the
        // accumulator at 1231 * 31 = 38161 before versionName is added.
        int result = Boolean.hashCode(this.installed) * 31;
        // Preset to 0 so a null gitPublicKey adds nothing to the hash.
        int keyHash = 0;
        String version = this.versionName;
        int versionHash;
        if (version == null) {
            versionHash = 0;
        } else {
            versionHash = version.hashCode();
        }

        // A null versionName adds 0. For example, installed=false with no version gives (38347 +
        // 0) * 31 = 1188757 going into the first combineHash.
        result = (result + versionHash) * 31;
        // Each boolean is folded in through HashCombiner.combineHash with multiplier 31, in the
        // same order equals tests them.
        result = HashCombiner.combineHash(this.googlePlayBuild, result, 31);
        result = HashCombiner.combineHash(this.runCommandPermissionKnown, result, 31);
        result = HashCombiner.combineHash(this.runCommandPermissionRequested, result, 31);
        result = HashCombiner.combineHash(this.runCommandPermissionGranted, result, 31);
        result = HashCombiner.combineHash(this.runtimeAssetAvailable, result, 31);
        result = HashCombiner.combineHash(this.commandBridgeConnected, result, 31);
        result = HashCombiner.combineHash(this.commandBridgeChecking, result, 31);
        result = HashCombiner.combineHash(this.termuxOpenedForSetup, result, 31);
        result = HashCombiner.combineHash(this.termuxExternalAppsBlocked, result, 31);
        result = HashCombiner.combineHash(this.termuxExternalAppsCommandCopied, result, 31);
        result = HashCombiner.combineHash(this.termuxOverlayPermissionGranted, result, 31);
        result = HashCombiner.combineHash(this.nodeInstalled, result, 31);
        result = HashCombiner.combineHash(this.gitInstalled, result, 31);
        result = HashCombiner.combineHash(this.gitIdentityConfigured, result, 31);
        result = HashCombiner.combineHash(this.gitSshKeyConfigured, result, 31);
        String publicKey = this.gitPublicKey;
        if (publicKey != null) {
            keyHash = publicKey.hashCode();
        }

        // Adding the key hash and then multiplying keeps the accumulator pre-multiplied for the
        // next field, the same pattern used for versionName.
        result = (result + keyHash) * 31;
        result = HashCombiner.combineHash(this.runtimeInstalled, result, 31);
        result = HashCombiner.combineHash(this.workspaceReady, result, 31);
        // setup contributes its own hashCode directly, so a null setup throws here just as in
        // equals.
        result = (result + this.setup.hashCode()) * 31;
        result = HashCombiner.combineHash(this.canRequestPermission, result, 31);
        result = HashCombiner.combineHash(this.canCheckConnection, result, 31);
        result = HashCombiner.combineHash(this.canRunCommand, result, 31);
        result = HashCombiner.combineHash(this.canSetup, result, 31);
        // The last field is added without a trailing multiply. Any new field must be added here
        // and in equals alike, so that equal objects keep equal hashes.
        result += this.diagnostic.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // Lists all fields by name in declaration order, including setup through its own toString.
        return "TermuxRuntimeState(installed=" + this.installed + ", versionName=" + this.versionName + ", googlePlayBuild=" + this.googlePlayBuild + ", runCommandPermissionKnown=" + this.runCommandPermissionKnown + ", runCommandPermissionRequested=" + this.runCommandPermissionRequested + ", runCommandPermissionGranted=" + this.runCommandPermissionGranted + ", runtimeAssetAvailable=" + this.runtimeAssetAvailable + ", commandBridgeConnected=" + this.commandBridgeConnected + ", commandBridgeChecking=" + this.commandBridgeChecking + ", termuxOpenedForSetup=" + this.termuxOpenedForSetup + ", termuxExternalAppsBlocked=" + this.termuxExternalAppsBlocked + ", termuxExternalAppsCommandCopied=" + this.termuxExternalAppsCommandCopied + ", termuxOverlayPermissionGranted=" + this.termuxOverlayPermissionGranted + ", nodeInstalled=" + this.nodeInstalled + ", gitInstalled=" + this.gitInstalled + ", gitIdentityConfigured=" + this.gitIdentityConfigured + ", gitSshKeyConfigured=" + this.gitSshKeyConfigured + ", gitPublicKey=" + this.gitPublicKey + ", runtimeInstalled=" + this.runtimeInstalled + ", workspaceReady=" + this.workspaceReady + ", setup=" + this.setup + ", canRequestPermission=" + this.canRequestPermission + ", canCheckConnection=" + this.canCheckConnection + ", canRunCommand=" + this.canRunCommand + ", canSetup=" + this.canSetup + ", diagnostic=" + this.diagnostic + ")";
    }
}
