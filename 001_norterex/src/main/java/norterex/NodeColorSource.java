/*
 * Supplies a default color plus a color lookup per ref name.
 */
package norterex;

import org.eclipse.swt.graphics.Color;

public interface NodeColorSource {
    Color getDefaultColor();

    Color getColorFor(GraphRefLabel refName);
}
