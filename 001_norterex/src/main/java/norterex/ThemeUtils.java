package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to the color theme of a display and to the skin class of controls. The skin class picks
 * a variant of the theme colors for a control ("inherit", "own", "unfocused", ...); setting it
 * skins the control again. Colors that the theme sets are remembered per control.
 */
public final class ThemeUtils {
    private static final Logger2 LOG = Log.getLogger("theme");

    /**
     * Each value lives in its own data slot of the display or control; anything else stored under
     * the same key replaces it.
     */
    private static final String THEME_KEY = "norterex.theme";
    private static final String SKIN_CLASS_KEY = "norterex.skinClass";
    private static final String BACKGROUND_KEY = "norterex.theme.background";
    private static final String FOREGROUND_KEY = "norterex.theme.foreground";
    private static final String THEME_HANDLER_KEY = "norterex.themeHandler";

    private ThemeUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Theme

    public static void setColorTheme(@NotNull Display display, @NotNull ThemeApplier theme) {
        // One theme per display; a later call replaces the earlier one.
        display.setData(THEME_KEY, theme);
    }

    /**
     * The theme of the display, or null before a theme was set.
     */
    @Nullable
    public static ThemeApplier getColorTheme(@NotNull Display display) {
        // Whatever is stored under THEME_KEY must be a ThemeApplier.
        return (ThemeApplier) display.getData(THEME_KEY);
    }

    /**
     * The theme color for the key, or null without a theme or without an entry.
     */
    @Nullable
    public static Color findColor(@NotNull String key, @NotNull Display display) {
        ThemeApplier theme = getColorTheme(display);
        return theme != null ? theme.getColor(key) : null;
    }

    /**
     * The theme color for the key. Without one, the system background is used for background and
     * border keys and the system foreground for all others.
     */
    @NotNull
    public static Color getColor(@NotNull String key, @NotNull Display display) {
        Color color = findColor(key, display);
        if (color != null) {
            return color;
        }
        LOG.debug("no theme color for " + key);
        // "table.header.background" and "panel.border" get the list background, "table.foreground"
        // the list foreground. The check is case-sensitive, so a key ending in "Background" gets
        // the foreground.
        boolean background = key.endsWith(".back") || key.endsWith("background") || key.endsWith("border");
        return display.getSystemColor(background ? SWT.COLOR_LIST_BACKGROUND : SWT.COLOR_LIST_FOREGROUND);
    }

    /**
     * The theme color for the key in the variant of the control's skin class, or null.
     */
    @Nullable
    public static Color getThemeColor(@NotNull String key, @NotNull Control control) {
        ThemeApplier theme = getColorTheme(control.getDisplay());
        // The variant follows the skin class stored on the control, null when none was set.
        return theme != null ? theme.getColor(key, getSkinClass(control), null) : null;
    }

    /**
     * Lets the control take its colors from the theme itself, e.g. a table that paints its rows.
     */
    public static void setThemeHandler(@NotNull Control control, @NotNull Consumer<ColorTheme> handler) {
        control.setData(THEME_HANDLER_KEY, handler);
    }

    /**
     * Hands the theme to the control's theme handler, if it has one.
     *
     * @return true if the control themed itself, so the theme applies no colors of its own
     */
    public static boolean applyTheme(@NotNull Control control, @NotNull ThemeApplier theme) {
        // The unchecked cast relies on only setThemeHandler storing under this key.
        Consumer<ColorTheme> handler = (Consumer<ColorTheme>) control.getData(THEME_HANDLER_KEY);
        if (handler == null) {
            return false;
        }
        // The theme is passed where a ColorTheme is expected, so a ThemeApplier is always one.
        handler.accept(theme);
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Skin class

    public static void setSkinClass(@Nullable String skinClass, @NotNull Control control) {
        // null clears the skin class.
        control.setData(SKIN_CLASS_KEY, skinClass);
        // SWT.ALL reskins the control's children as well, so they pick up the new class.
        control.reskin(SWT.ALL);
    }

    @Nullable
    public static String getSkinClass(@NotNull Control control) {
        return (String) control.getData(SKIN_CLASS_KEY);
    }

    /**
     * Gives the text the selection colors of a focused or an unfocused text.
     */
    public static void setFocusSkin(boolean focused, @NotNull StyledText text) {
        // A focused text uses no skin class; only unfocused texts get their own variant.
        setSkinClass(focused ? null : "unfocused", text);
    }

    // ---------------------------------------------------------------------------------------
    // Colors set by the theme

    public static void setBackgroundTracked(@NotNull Color color, @NotNull Control control) {
        // Stored before it is applied, so getPreviousBackground returns the theme's color even
        // after the control's background is changed elsewhere.
        control.setData(BACKGROUND_KEY, color);
        control.setBackground(color);
    }

    public static void setForegroundTracked(@NotNull Color color, @NotNull Control control) {
        control.setData(FOREGROUND_KEY, color);
        control.setForeground(color);
    }

    /**
     * The background that the theme gave the control, or else its current background.
     */
    @NotNull
    public static Color getPreviousBackground(@NotNull Control control) {
        Color color = (Color) control.getData(BACKGROUND_KEY);
        // Without a tracked color, the control's current background is returned.
        return color != null ? color : control.getBackground();
    }

    @NotNull
    public static Color getPreviousForeground(@NotNull Control control) {
        Color color = (Color) control.getData(FOREGROUND_KEY);
        return color != null ? color : control.getForeground();
    }
}
