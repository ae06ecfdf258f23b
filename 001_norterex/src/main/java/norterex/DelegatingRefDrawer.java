/*
 * Wraps a RefsGroupDrawer as a GraphRowItem that is never active and makes no image; its
 * styled-text output is forwarded to the group drawer's handle.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class DelegatingRefDrawer extends GraphRowItem
{
final RefsGroupDrawer delegate;

DelegatingRefDrawer(GraphLayoutNode node, Object refDrawer, RefsGroupDrawer delegate) 
{
	super(refDrawer);
	this.delegate = delegate;
}

@Override
public boolean isActive() 
{
	return false;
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
