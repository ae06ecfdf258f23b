/*
 * Wraps one color source and turns it into a Color for a given control through resolve. The source
 * can be a concrete Color, an SWT system color id, a theme color name or a ColorProvider. Equality
 * and hashing go by the wrapped value, so two instances built from the same name compare equal.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorValue
{
  private final Object value;

  @Nullable
  @Contract("!null, _ -> !null")
  public static Color resolve(@Nullable ColorValue colorValue, @NotNull Control control)
  {
    // Null in gives null out, as the contract declares.
    if (colorValue == null)
    {
      return null;
    }
    else if (colorValue.value instanceof Color)
    {
      return (Color) colorValue.value;
    }
    else if (colorValue.value instanceof Integer)
    {
      // An Integer is looked up as a system color on the control's own display.
      return control.getDisplay().getSystemColor(((Integer) colorValue.value).intValue());
    }
    else if (colorValue.value instanceof ColorProvider)
    {
      // A provider computes the color per control, so the result can differ between controls.
      return ((ColorProvider) colorValue.value).colorFor(control);
    }
    else if (colorValue.value instanceof String)
    {
      // A name is resolved through the theme for this control.
      return ThemeUtils.getThemeColor((String) colorValue.value, control);
    }
    else
    {
      // Any other wrapped type throws BugException.
      throw new BugException();
    }
  }

  public ColorValue(@NotNull Color color)
  {
    this.value = color;
  }

  public ColorValue(@NotNull String name)
  {
    this.value = name;
  }

  public ColorValue(int systemColorId)
  {
    this.value = Integer.valueOf(systemColorId);
  }

  @Override
  public int hashCode()
  {
    return this.value.hashCode();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj != null && this.getClass() == obj.getClass())
    {
      ColorValue other = (ColorValue) obj;
      return Objects.equals(this.value, other.value);
    }
    else
    {
      return false;
    }
  }
}
