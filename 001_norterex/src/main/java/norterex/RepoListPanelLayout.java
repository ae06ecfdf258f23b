/*
 * Implements an SWT layout for the repository list panel. It places a header row holding the title
 * and the panel's results view, and below it a body row with the body and, when visible, the
 * obsolete link. It also places a sidebar and a footer that take their height from what is left of
 * the composite. The content column is horizontally centered within clamped limits, and all
 * spacing is scaled by the composite's DPI factor.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

class RepoListPanelLayout extends Layout {
    final Label title;
    final Control body;
    final Control sidebar;
    final Control footer;
    final RepoListPanel owner;

    RepoListPanelLayout(RepoListPanel owner, Label title, Control body, Control sidebar, Control footer) {
        super();
        this.owner = owner;
        this.title = title;
        this.body = body;
        this.sidebar = sidebar;
        this.footer = footer;
    }

    /**
     * Reports a fixed 100 by 100 size whatever the hints, so the surrounding layout decides the
     * real size.
     */
    protected Point computeSize(Composite composite, int i, int i1, boolean b) {
        return new Point(100, 100);
    }

    protected void layout(Composite composite, boolean b) {
        int dpiFactor = WidgetUtils.getDpiFactorOf(composite);
        int gap = DialogMetrics.getDefaults().getMinHeight() * dpiFactor;
        Point clientSize = composite.getSize();
        Point titleSize = Sizes.preferredSize(this.title);
        Point filterSize = Sizes.preferredSize(this.owner.resultsView.getControl());
        int filterWidth = 300 * dpiFactor;
        // The header row is as tall as the taller of the title and the results view.
        int headerHeight = Math.max(titleSize.y, filterSize.y);
        int contentWidth = titleSize.x + filterWidth + filterSize.x;
        // Centers the content column, clamped to the range from 0 to filterWidth scaled once more
        // by dpiFactor. At factor 1, a client width of 1000 and content width of 500 gives
        // min(300, 250) = 250, while a client narrower than the content gives 0.
        int startX = Math.max(0, Math.min(filterWidth * dpiFactor, (clientSize.x - contentWidth) / 2));
        Sizes.place(this.title, titleSize.x, titleSize.y, startX, 0, contentWidth, headerHeight, Alignment.END, Alignment.BEGIN);
        Sizes.place(this.owner.resultsView.getControl(), filterSize.x, filterSize.y, startX, 0, contentWidth, headerHeight, Alignment.END, Alignment.END);
        int bodyStartY = headerHeight + gap;
        Point bodySize = Sizes.preferredSize(this.body);
        Point linkSize = Sizes.preferredSize(this.owner.obsoleteLink);
        int bodyHeight = Math.max(bodySize.y, linkSize.y);
        // contentBottom first holds the spacing between the body and the link, and is later reused
        // for the bottom edge of the body row.
        int contentBottom;
        if (this.owner.obsoleteLink.isVisible()) {
            contentBottom = DialogMetrics.getDefaults().getGap() * dpiFactor;
            // With the link shown, the body is narrowed by the link's width plus that spacing, so
            // the two share the row.
            Sizes.place(this.body, contentWidth - linkSize.x - contentBottom, bodySize.y, startX, bodyStartY, contentWidth, bodyHeight, Alignment.CENTER, Alignment.BEGIN);
            Sizes.place(this.owner.obsoleteLink, linkSize.x, linkSize.y, startX, bodyStartY, contentWidth, bodyHeight, Alignment.CENTER, Alignment.END);
        } else {
            Sizes.place(this.body, contentWidth, bodySize.y, startX, bodyStartY, contentWidth, bodyHeight, Alignment.CENTER, Alignment.FILL);
        }

        contentBottom = bodyStartY + bodyHeight + gap;
        // clientSize is a local Point, so shrinking it only moves the limits used below: one gap
        // is left free at the bottom.
        clientSize.y -= gap;
        Point sidebarSize = Sizes.preferredSize(this.sidebar);
        Sizes.place(this.sidebar, sidebarSize.x, sidebarSize.y, startX, 0, contentWidth, clientSize.y, Alignment.END, Alignment.BEGIN);
        // The footer gets the height between the body row and the sidebar. For example, height
        // 600, gap 10, header 30, body 40 and sidebar 50 give contentBottom 90, a limit of 530 and
        // a footer height of 440.
        clientSize.y -= sidebarSize.y + gap;
        Sizes.place(this.footer, contentWidth, clientSize.y - contentBottom, startX, 0, contentWidth, clientSize.y, Alignment.END, Alignment.FILL);
    }
}
