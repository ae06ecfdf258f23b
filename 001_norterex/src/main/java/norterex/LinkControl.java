/*
 * Handle over a link added by DialogBuilder, which creates it hidden; setVisible here is how
 * callers show it.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

class LinkControl implements LinkHandle {
	final Link link;

	LinkControl(DialogBuilder dialog, Link link) {
		this.link = link;
	}

	@Override
  public Control getControl() {
		return link;
	}

	@Override
	public void setVisible(boolean visible) {
		link.setVisible(visible);
	}
}
