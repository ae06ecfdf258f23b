/*
 * Supplies a single paintable icon image.
 */
package norterex;

public interface IconProvider {
  PaintableImage getIcon();
}
