/*
 * Table colors taken from the display's system colors, which applyTheme may then replace with
 * entries from a color theme. The fields are protected so subclasses can read or adjust them.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class TableColors
{
  protected Color foreground;
  protected Color foregroundLight;
  protected Color selectionForeground;
  protected Color selectionForegroundUnfocused;
  protected Color background;
  protected Color backgroundLight;
  protected Color selectionBackground;
  protected Color selectionBackgroundAlt;

  public TableColors( @NotNull Display display )
  {
    foreground = display.getSystemColor( SWT.COLOR_LIST_FOREGROUND );
    foregroundLight = display.getSystemColor( SWT.COLOR_DARK_GRAY );
    selectionForeground = foreground;
    selectionForegroundUnfocused = foreground;
    background = display.getSystemColor( SWT.COLOR_LIST_BACKGROUND );
    // The only color created here rather than fetched from the display.
    backgroundLight = new Color( 248, 248, 248 );
    selectionBackground = WidgetUtils.getContrastColor( display, true );
    selectionBackgroundAlt = WidgetUtils.getContrastColor( display, false );
  }

  public void applyTheme( @NotNull ColorTheme theme )
  {
    // In each ObjectUtils.orElse call the second argument is the field's current value, except for
    // the two selection foregrounds below.
    foreground = ObjectUtils.orElse( theme.getColor( "table.foreground" ), foreground );
    foregroundLight = ObjectUtils.orElse( theme.getColor( "table.auxiliary.foregroundLight" ), foregroundLight );
    // Both selection foregrounds take the foreground already themed above as their alternative,
    // not their own earlier values, so this assignment order matters.
    selectionForeground = ObjectUtils.orElse( theme.getColor( "selection.foreground" ), foreground );
    selectionForegroundUnfocused = ObjectUtils.orElse( theme.getColor( "selection.foreground.unfocused" ), foreground );
    background = ObjectUtils.orElse( theme.getColor( "table.background" ), background );
    backgroundLight = ObjectUtils.orElse( theme.getColor( "table.auxiliary.backgroundLight" ), backgroundLight );
    selectionBackground = ObjectUtils.orElse( theme.getColor( "selection.background" ), selectionBackground );
    // The alternate selection background uses a key produced by WidgetUtils rather than a literal.
    selectionBackgroundAlt = ObjectUtils.orElse( theme.getColor( WidgetUtils.selectionBackgroundKey( false ) ), selectionBackgroundAlt );
  }
}
