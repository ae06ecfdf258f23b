/*
 * Creates the initially hidden requests link for a RequestsLinkPanel. When the link fires, it
 * opens whatever url the panel holds at that moment through the panel's opener.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Opens the panel's URL when its link is clicked.
 *
 */
final class LinkClickListener implements Listener {
    Link link;
    final RequestsLinkPanel owner;

    LinkClickListener(RequestsLinkPanel owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event event) {
        this.owner.opener.open(owner.url);
    }

    final Control createLink(Composite panel) {
        this.link = new Link(panel, 0);
        WidgetUtils.initLinkColor(this.link);
        this.link.setText("<a>Requests</a>");
        // Stays hidden until the panel's showLink runs.
        this.link.setVisible(false);
        this.link.addListener(13, this);
        return this.link;
    }


}
