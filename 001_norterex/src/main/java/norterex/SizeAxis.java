/*
 * Selects one dimension of an SWT Point size, such as width or height.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

interface SizeAxis {
    int extract(@NotNull Point size);
}
