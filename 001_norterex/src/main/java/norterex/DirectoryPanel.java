/*
 * Wraps a TabBar built on the given composite, exposes it as a Composite, and adds each directory
 * control to it as a tab labelled "Directories".
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

final class DirectoryPanel
{
	private final TabBar panel;

	public DirectoryPanel(Composite composite)
	{
		super();
		this.panel = new TabBar(composite);
	}

	public Composite getComposite()
	{
		return (Composite) this.panel;
	}

	public void addDirectoryControl(Control control)
	{
		this.panel.addTab("Directories", control, null, null);
	}
}
