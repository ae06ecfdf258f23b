/*
 * Holds fixed colors that do not depend on the theme; the two connector entries reuse gray shades
 * instead of defining new colors.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public interface GraphColorConstants {
    public static final Color LIGHT_RED = new Color(255, 128, 128);
    public static final Color LIGHT_GREEN = new Color(128, 192, 128);
    public static final Color LIGHT_BLUE = new Color(128, 128, 255);

    public static final Color LIGHT_ORANGE = Colors.LIGHT_ORANGE;
    public static final Color GRAY = Colors.GRAY;
    public static final Color LIGHT_GRAY = Colors.gray(192);

    /**
     * These are aliases, so CONNECTOR_UNAVAILABLE is the very same object as LIGHT_GRAY and
     * CONNECTOR_MULTIPLE the same as GRAY.
     */
    public static final Color CONNECTOR_UNAVAILABLE = LIGHT_GRAY;
    public static final Color CONNECTOR_MULTIPLE = GRAY;
}
