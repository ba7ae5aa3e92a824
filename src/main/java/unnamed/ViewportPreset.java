package unnamed;

/**
 * Screen sizes of the web screen's "Select screen size" control; width is the viewport meta value.
 */
public enum ViewportPreset {
    /**
     * Declaration order is the spinner order, because ViewportSpinnerListener maps position to
     * values()[position].
     */
    DEVICE("device", "Device", "device-width"),
    PHONE("phone", "Phone 390", "390"),
    TABLET("tablet", "Tablet 768", "768"),
    DESKTOP("desktop", "Desktop 1280", "1280");

    public final String id;
    public final String label;
    public final String width;

    ViewportPreset(String id, String label, String width) {
        this.id = id;
        this.label = label;
        this.width = width;
    }
}
