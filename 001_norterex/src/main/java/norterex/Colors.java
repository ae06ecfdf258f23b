package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fixed colors and color arithmetic. The colors are device independent, so they need no display
 * and are never disposed. Packed colors are 0xRRGGBB.
 */
public final class Colors {

    public static final Color BLACK = gray(0);
    public static final Color WHITE = gray(255);
    public static final Color GRAY = gray(128);
    public static final Color DARK_GRAY = gray(64);
    public static final Color LIGHT_GRAY = gray(192);
    public static final Color PALE_GRAY = gray(232);
    public static final Color RED = new Color(255, 0, 0);
    public static final Color DARK_RED = new Color(139, 0, 0);
    public static final Color GREEN = new Color(0, 128, 0);
    public static final Color DARK_GREEN = new Color(0, 100, 0);
    public static final Color BLUE = new Color(0, 0, 255);
    public static final Color NAVY = new Color(0, 0, 128);
    public static final Color TEAL = new Color(0, 128, 128);
    public static final Color OLIVE = new Color(128, 128, 0);
    public static final Color DARK_ORANGE = new Color(255, 140, 0);
    public static final Color LIGHT_ORANGE = new Color(255, 200, 120);
    public static final Color PALE_ORANGE = new Color(255, 232, 204);

    private Colors() {
    }

    @NotNull
    public static Color gray(int value) {
        return new Color(value, value, value);
    }

    /**
     * @param rgb packed as 0xRRGGBB, e.g. 0x303030 for RGB(48,48,48)
     */
    @NotNull
    public static Color fromRgb(int rgb) {
        // Bits above the low 24 are masked off, so 0xFF303030 still gives RGB(48,48,48).
        return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
    }

    /**
     * @return the color packed as 0xRRGGBB
     */
    public static int toRgb(@NotNull Color color) {
        // Each channel is 0 to 255, so the result fits in 24 bits and is never negative.
        return (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
    }

    /**
     * @param hue        0 to 360
     * @param saturation percent, 0 to 100
     * @param brightness percent, 0 to 100
     */
    @NotNull
    public static Color fromHsb(int hue, int saturation, int brightness) {
        // Hue 360 wraps to 0, and saturation 50 becomes 0.5f; fromHsb(0, 100, 100) gives red.
        return new Color(new RGB(hue % 360, saturation / 100f, brightness / 100f));
    }

    /**
     * Six lower-case hex digits without '#', e.g. "303030".
     */
    @NotNull
    public static String toHex(@NotNull Color color) {
        // %06x pads with zeros, so blue gives "0000ff" rather than "ff".
        return String.format("%06x", toRgb(color));
    }

    /**
     * Appends the color as in CSS, e.g. "#303030".
     */
    public static void appendHex(@NotNull Color color, @NotNull StringBuilder buffer) {
        buffer.append('#').append(toHex(color));
    }

    /**
     * Mixes the colors; the weight is the share of the second one, e.g. 0.33 of white over black
     * gives RGB(84,84,84).
     */
    @NotNull
    public static Color blend(@NotNull Color first, @NotNull Color second, double weight) {
        return new Color(DisplayManager.blendColors(first, second, weight));
    }

    @NotNull
    public static Color blend(@NotNull Color first, @NotNull Color second) {
        return blend(first, second, 0.5);
    }

    @NotNull
    public static Color blendWithFactor(@NotNull Color first, @NotNull Color second, double weight) {
        return blend(first, second, weight);
    }

    /**
     * Multiplies the brightness, e.g. 0.8 for darker and 1.3 for lighter.
     */
    @NotNull
    public static Color scale(@NotNull Color color, double factor) {
        // A saturation factor of 1.0 leaves the saturation as it is; only the brightness changes.
        return new Color(DisplayManager.adjustRgb(color.getRGB(), 1.0, factor));
    }

    @NotNull
    public static Color blend(@NotNull Color color, double factor) {
        // Same as scale: the factor multiplies brightness and mixes in no second color.
        return scale(color, factor);
    }

    /**
     * Multiplies saturation and brightness, each kept within 0 to 1.
     *
     * @return the result packed as 0xRRGGBB
     */
    public static int deriveRgb(@NotNull RGB rgb, float saturationFactor, float brightnessFactor) {
        RGB result = DisplayManager.adjustRgb(rgb, saturationFactor, brightnessFactor);
        return (result.red << 16) | (result.green << 8) | result.blue;
    }

    @NotNull
    public static Color deriveColor(@NotNull Color color, float saturationFactor, float brightnessFactor) {
        return fromRgb(deriveRgb(color.getRGB(), saturationFactor, brightnessFactor));
    }

    /**
     * Relative luminance from 0 (black) to 1 (white).
     */
    public static double luminance(@NotNull Color color) {
        // The channel weights sum to 1, so white gives 1.0 and pure green 0.7152.
        return (0.2126 * color.getRed() + 0.7152 * color.getGreen() + 0.0722 * color.getBlue()) / 255.0;
    }

    /**
     * The brightness of the HSB model, from 0 to 1.
     */
    public static float brightness(@NotNull Color color) {
        return color.getRGB().getHSB()[2];
    }

    /**
     * Reads a color stored as "#rrggbb"; a missing or unreadable value gives the default.
     */
    @Nullable
    public static Color getColor(@NotNull PrefsNode node, @NotNull String key, @Nullable Color defaultColor) {
        String value = node.getString(key, null);
        if (value != null && value.startsWith("#")) {
            try {
                // Up to eight hex digits are accepted, and fromRgb masks the top byte, so
                // "#ff303030" reads as RGB(48,48,48). A bare "#" or a non-hex digit throws and
                // gives the default.
                return fromRgb(Integer.parseUnsignedInt(value.substring(1), 16));
            }
            catch (NumberFormatException e) {
                return defaultColor;
            }
        }
        return defaultColor;
    }

    public static void putColor(@NotNull PrefsNode node, @NotNull String key, @NotNull Color color) {
        StringBuilder value = new StringBuilder();
        appendHex(color, value);
        // Written as "#rrggbb", the form getColor reads back.
        node.putString(key, value.toString());
    }
}
