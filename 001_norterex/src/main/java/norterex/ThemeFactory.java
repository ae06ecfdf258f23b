package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the theme with the base colors that the controls read and that no component registers:
 * they are taken from the system colors, so the default theme follows the platform.
 */
public final class ThemeFactory {

  @NotNull
  public static ThemeColors create(@NotNull Display display) {
    // Keys missing here fall back in ThemeUtils.getColor: those ending in background or border to
    // the list background, the rest to the list foreground.
    ThemeColors theme = new ThemeColors();
    theme.putColor("table.background", display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    theme.putColor("table.foreground", display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    // Trees use the list foreground, like tables.
    theme.putColor("tree.foreground", display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    // Header colors come from the widget colors rather than the list colors.
    theme.putColor("table.header.background", display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    theme.putColor("table.header.foreground", display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    theme.putColor("table.header.separator", display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    theme.putColor("label.foreground.disabled", display.getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND));
    // Auxiliary texts are gray: the dark variant for text on list backgrounds, the light one for
    // text on selected or highlighted rows.
    theme.putColor("table.auxiliary.foregroundDark", display.getSystemColor(SWT.COLOR_DARK_GRAY));
    theme.putColor("table.auxiliary.foregroundLight", display.getSystemColor(SWT.COLOR_GRAY));
    return theme;
  }

  private ThemeFactory() {
  }
}
