/*
 * Contract for creating an SWT image for a ref decoration on a display; null means nothing is
 * drawn.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImageProvider
{
	/**
	 * @return the image or <code>null</code>
	 */
	@Nullable
	Image createImage(@NotNull RefDecoration font, @NotNull Display display);
}
