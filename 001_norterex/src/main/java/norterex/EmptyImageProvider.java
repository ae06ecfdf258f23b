/*
 * A graph row item that never draws an image and writes no styled text, so its row shows nothing
 * for it.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public class EmptyImageProvider extends GraphRowItem
{
	public EmptyImageProvider(GraphNode3 node)
	{
		// The row value is taken from the layout info of the given node.
		super(node.getLayoutInfo().getValue());
	}
	/**
	 * @return always <code>null</code>
	 */
	@Override
	public Image createImage(@NotNull RefDecoration font, @NotNull Display display)
	{
		return null;
	}
	@Override
	public void handle(@NotNull StyledTextSink sink)
	{
		// nothing to do
	}
}
