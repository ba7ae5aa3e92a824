/*
 * Immutable description of a dashboard action row: a label, an icon, an enabled flag and an
 * optional click handler, where the last two are derived from a bit mask at construction. Equality
 * and hashing cover all four fields, so two actions built from equal inputs compare equal only if
 * their handlers compare equal too.
 */
package unnamed;

public final class DashboardAction {
    public final String label;
    public final int icon;
    public final boolean enabled;
    public final Callback onClick;

    // mask bit 4 marks the action enabled, bit 8 drops the click handler
    public DashboardAction(String label, int icon, Callback onClick, int mask) {
        // Example: mask 12 gives an enabled action with no handler; mask 0 gives a disabled action
        // that keeps its handler.
        boolean enabled = (mask & 4) != 0;
        Callback handler = (mask & 8) != 0 ? null : onClick;
        this.label = label;
        this.icon = icon;
        this.enabled = enabled;
        this.onClick = handler;
    }

    @Override
    public final boolean equals(Object other) {
        // The same instance short-circuits to true; label must be non-null here and in hashCode,
        // since both call methods on it.
        if (this != other) {
            if (other instanceof DashboardAction) {
                DashboardAction action = (DashboardAction) other;
                // Handlers are compared with ZoneGazeUtils.equalsNullSafe, so equality depends on the
                // callback's own equals.
                if (this.label.equals(action.label) && this.icon == action.icon && this.enabled == action.enabled && ZoneGazeUtils.equalsNullSafe(this.onClick, action.onClick)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = this.label.hashCode() * 31;
        result = (Integer.hashCode(this.icon) + result) * 31;
        result = HashCombiner.combineHash(this.enabled, result, 31);
        Callback onClick = this.onClick;
        return result + (onClick == null ? 0 : onClick.hashCode());
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DashboardAction(label=");
        builder.append(this.label);
        builder.append(", icon=");
        builder.append(this.icon);
        builder.append(", enabled=");
        builder.append(this.enabled);
        builder.append(", onClick=");
        // A null handler is appended as the text null.
        builder.append(this.onClick);
        builder.append(')');
        return builder.toString();
    }
}
