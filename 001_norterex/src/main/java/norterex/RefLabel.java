/*
 * Base for ref labels in the log graph: layout gathers the name, colors and fonts, hands them to
 * the subclass's drawLabel, and records the returned width as the label's end. A bold variant of
 * the current font is created only for local refs and is disposed after drawing. A triangle is
 * shown only when the label is a local ref and the head-ref triangle preference is on.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RefLabel extends NamedRefDrawer {
  private static final BooleanProperty headRefTriangleProp = new HeadRefTriangleProp();

  protected abstract int drawLabel(int x, int y, int height, @NotNull RefDecoration labelStyle, GC gc, String name, @Nullable Color backgroundColor, @Nullable Color ownColor, @Nullable Color accentColor, Color decorationColor, Font font, Font boldFont);

  public static boolean isHeadRefTriangleEnabled() {
    return headRefTriangleProp.getValueSynchronized();
  }

  protected RefLabel(@NotNull GraphRefLabel refName, @NotNull String shortName, @NotNull GraphLayoutNode namePrefix, @Nullable RefDecoration labelStyle, int descIndex) {
    super(refName, shortName, namePrefix, labelStyle, descIndex);
    if (refName == null) {
      throwNullCheckFailure(0);
    }

    if (shortName == null) {
      throwNullCheckFailure(1);
    }

    if (namePrefix == null) {
      throwNullCheckFailure(2);
    }

  }

  @Override
  public final int layout(int x, int y, int height, boolean isNotRefFilter, RefDecoration labelStyle, GC g) {
    this.setSize(x, height);
    String name = this.displayName();
    Color backgroundColor = this.backgroundColor();
    Color ownColor = this.ownColor();
    Color accentColor = this.accentColor();
    Color decorationColor = this.resolveColor(labelStyle);
    Font font = g.getFont();
    Font boldFont = font;
    // The bold font is a new resource owned by this method. The finally block restores the GC
    // font, which drawLabel may have switched, and then disposes the bold font. For other refs
    // boldFont is the same object as font, so nothing is disposed.
    if (this.isLocalRef()) {
      boldFont = WidgetUtils.makeBoldFont(font);
    }

    try {
      int width = this.drawLabel(x, y, height, labelStyle, g, name, backgroundColor, ownColor, accentColor, decorationColor, font, boldFont);
      this.setEnd(width);
      return width;
    } finally {
      if (boldFont != font) {
        g.setFont(font);
        boldFont.dispose();
      }

    }
  }

  protected final boolean showTriangle() {
    return this.isLocalRef() && isHeadRefTriangleEnabled();
  }

  /**
   * Maps the check index to the zero-based argument named in the message: 1 and 2 map to
   * themselves, and any other index maps to "0".
   */
  private static void throwNullCheckFailure(int index) {
    String argument;
    switch(index) {
      case 1:
        argument = "1";
        break;
      case 2:
        argument = "2";
        break;
      default:
        argument = "0";
    }

    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", argument));
  }
}
