/*
 * Node of the color settings tree. Group nodes have no color, getter or setter; color nodes bind
 * to one property of a ConflictColorSettings through a getter and a setter. applyScheme reads a
 * color in, writeTo writes it out, and paint draws the current color as a rounded swatch beside
 * the row.
 */
package norterex;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ColorEntry extends TreeNode implements PaintableImage {
  final String name;
  private final int size;
  @Nullable
  private final Function colorGetter;
  @Nullable
  private final BiConsumer colorSetter;
  final StyleKind syntaxScope;
  /**
   * Null for groups; color nodes get their color from applyScheme or from the color dialog.
   */
  @Nullable
  Color color;

  public ColorEntry(String name, @Nullable Color color, int size, @Nullable Function getter, @Nullable BiConsumer setter, @Nullable StyleKind scope) {
    this.name = name;
    this.color = color;
    this.size = size;
    this.colorGetter = getter;
    this.colorSetter = setter;
    this.syntaxScope = scope;
  }

  @Override
  public void paint(int x, int y, int rowHeight, @NotNull GC gc) {
    if (this.color == null) {
      return;
    }
    int previous = WidgetUtils.enableAntialias(gc);
    Color bg = gc.getBackground();
    try {
      // Centers the square in the row, so size 12 in a 20-pixel row gives a top of y + 4. The
      // outer square, filled with the foreground color, forms a border. The inner square is inset
      // 1 pixel with arcs 2 smaller, so size 12 gives a 10 by 10 square with arc 2.
      int rectTop = y + (rowHeight - this.size) / 2;
      gc.setBackground(gc.getForeground());
      int arc = this.size / 3;
      gc.fillRoundRectangle(x, rectTop, this.size, this.size, arc, arc);
      gc.setBackground(this.color);
      gc.fillRoundRectangle(x + 1, rectTop + 1, this.size - 2, this.size - 2, arc - 2, arc - 2);
    } finally {
      gc.setBackground(bg);
      WidgetUtils.setAntialiasSafe(gc, previous);
    }
  }

  @Override
  public int getWidth() {
    return this.size;
  }

  @Override
  public int getHeight() {
    return this.size;
  }

  /**
   * Returns null for groups, so the painter draws no swatch for them.
   */
  @Nullable
  public PaintableImage withColor() {
    return this.color != null ? this : null;
  }

  /**
   * Asserts that the label is new among this node's children.
   */
  public ColorEntry addGroup(String label) {
    for (ColorEntry existing : (List<ColorEntry>) this.getChildren()) {
      Assertions.assertTrue(!existing.name.equals(label));
    }

    ColorEntry result = new ColorEntry(label, null, this.size, null, null, null);
    this.addChild(result);
    return result;
  }

  public void addColor(String label, Function getter, BiConsumer setter) {
    this.addScopedColor(null, label, getter, setter);
  }

  public void addScopedColor(@Nullable StyleKind scope, String label, Function getter, BiConsumer setter) {
    int count = this.getChildCount();

    for(int index = 0; index < count; ++index) {
      ColorEntry existing = (ColorEntry)this.childAt(index);
      Assertions.assertTrue(!existing.name.equals(label));
    }

    // The child starts with this node's color, which is null for groups, until applyScheme loads
    // it.
    this.addChild(new ColorEntry(label, this.color, this.size, getter, setter, scope));
  }

  public void applyScheme(ConflictColorSettings scheme) {
    if (this.colorGetter != null) {
      this.color = (Color)this.colorGetter.apply(scheme);
    }
  }

  public void writeTo(ConflictColorSettings scheme) {
    if (this.color != null && this.colorSetter != null) {
      this.colorSetter.accept(this.color, scheme);
    }
  }
}
