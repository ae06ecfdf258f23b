/*
 * Panel that builds a StatLog's widgets and stores them in that log. The options area becomes
 * viewHolder, and the content area holds a scrolling logView.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class StatView extends FocusGroupPanel
{
	final StatLog owner;

	StatView(StatLog owner, final String prefKey, String label, FocusGroup req)
	{
		super(prefKey, label, req);
		this.owner = owner;
	}
	
	@Override
	@NotNull
	protected Control createOptionsControl(@NotNull final Composite parent)
	{
        // StatLog.clear builds into this holder, so this method must have run before clear is
        // called.
        owner.viewHolder = PanelBuilder.ofComposite(parent);
        return owner.viewHolder.getControl();
	}

	@Override
	@NotNull
	protected Control createControl(@NotNull final Composite parent)
	{
		final BorderedPanel ec = BorderedPanel.withBorderIfEnabled(parent);
		owner.logView = new SpacedStyledText(ec.getBorderComposite(), SWT.H_SCROLL | SWT.V_SCROLL);
		Sizes.applyPreferredSize(owner.logView, new Point(100, 50));
		return ec.getContentComposite();
	}
	
	@Override
	protected Set<Control> getControls()
	{
		// logView is the only control reported for this panel.
		return Collections.<Control>singleton(owner.logView);
	}
}
