/*
 * Defines the app's dark palette as RGB ints. It has near-black backgrounds that get lighter for
 * panels, surfaces, cards and dividers, light and muted text colors, a lime accent, and success,
 * warning and danger colors. The last group are aliases that copy earlier fields for uses such as
 * sections, status badges and the root background, so changing a base color changes its aliases
 * too.
 */
package unnamed;

import android.graphics.Color;

public abstract class ThemeColors {
    public static final int backgroundColor = Color.rgb(10, 10, 11);
    public static final int backgroundAltColor = Color.rgb(12, 12, 14);
    public static final int deepPanelColor = Color.rgb(15, 16, 19);
    public static final int panelColor = Color.rgb(19, 20, 24);
    public static final int surfaceColor = Color.rgb(29, 31, 36);
    public static final int dividerColor = Color.rgb(42, 45, 51);
    public static final int textPrimaryColor = Color.rgb(245, 245, 245);
    public static final int textMutedColor = Color.rgb(182, 188, 198);
    private static final int textColor = Color.rgb(138, 143, 152);
    private static final int textSubtleColor = Color.rgb(76, 80, 88);
    public static final int accentColor = Color.rgb(198, 242, 78);
    public static final int accentAltColor = Color.rgb(212, 247, 111);
    public static final int successColor = Color.rgb(126, 201, 94);
    public static final int warningColor = Color.rgb(224, 180, 78);
    public static final int dangerColor = Color.rgb(224, 101, 95);
    private static final int infoColor = Color.rgb(90, 168, 224);
    private static final int infoAltColor = Color.rgb(180, 142, 240);
    public static final int cardColor = Color.rgb(25, 27, 32);
    private static final int raisedCardColor = Color.rgb(32, 35, 42);
    /**
     * These aliases must stay below the fields they copy, since Java rejects forward references by
     * simple name in static initializers.
     */
    public static final int sectionColor = deepPanelColor;
    public static final int statusSuccessColor = successColor;
    public static final int statusWarningColor = warningColor;
    public static final int statusDangerColor = dangerColor;
    public static final int statusAccentColor = accentColor;
    public static final int rootBackgroundColor = backgroundColor;
}
