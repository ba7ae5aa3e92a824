/*
 * Immutable value of a label with integer color and icon, compared, hashed and printed by all
 * three fields.
 */
package unnamed;

public final class DashboardStatus {
    public final String label;
    public final int color;
    public final int icon;

    public DashboardStatus(String label, int color, int icon) {
        this.label = label;
        this.color = color;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object other) {
        // The label is dereferenced directly, so a null label makes equals and hashCode throw
        // NullPointerException.
        if (this != other) {
            if (other instanceof DashboardStatus) {
                DashboardStatus status = (DashboardStatus) other;
                if (this.label.equals(status.label) && this.color == status.color && this.icon == status.icon) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier fold in field order: label, then color, then icon.
        return (this.label.hashCode() * 31 + Integer.hashCode(this.color)) * 31 + Integer.hashCode(this.icon);
    }

    @Override
    public final String toString() {
        return "DashboardStatus(label=" + this.label + ", color=" + this.color + ", icon=" + this.icon + ")";
    }
}
