/*
 * Wraps a StyledTextItem as a GraphRowItem that makes no image and forwards styled-text output to
 * the wrapped item.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class DelegatingImageDrawer extends GraphRowItem
{
final StyledTextItem delegate;

DelegatingImageDrawer(GraphLayoutNode node, Object refDrawer, StyledTextItem delegate) 
{
	super(refDrawer);
	this.delegate = delegate;
}

@Override
public Image createImage ( @NotNull RefDecoration labelDecoration,
						   @NotNull Display display ) 
{
	return null;
}

@Override
public void handle(@NotNull StyledTextSink holder) 
{
	delegate.handle(holder);
}

}
