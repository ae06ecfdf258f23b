/*
 * Branch panel with a one-row requests link above its tree. showLink stores the url, sets the
 * label and reveals the link, and setupObsoleteFilter hides the link again. createTreeControls
 * must run before either method, because both use the listener and composite it creates.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Branch panel with a link above it that opens a requests URL.
 *
 */
public abstract class RequestsLinkPanel extends BranchPanel {
    @NotNull
    final LinkOpener opener;
    private LinkClickListener linkListener;
    private Composite composite;
    /**
     * LinkClickListener reads this field on each click, so the value from the latest showLink is
     * the one opened.
     */
    String url;

    protected RequestsLinkPanel(@NotNull BranchTreeBuilder requestsTab, @NotNull ViewDependencies wtWindow,
                             @Nullable FilterDelegate deps2, @NotNull RefColorProvider interactionLevel,
                             @NotNull LinkOpener opener) {
        super(requestsTab, wtWindow,deps2,interactionLevel);
        this.opener = opener;
    }

    @Override
    protected final Pair createTreeControls(@NotNull Composite composite) {

        this.composite = WidgetFactory.createPanel(composite);
        PanelBuilder panel = PanelBuilder.ofComposite(this.composite);

        linkListener = new LinkClickListener(this);


        LayoutBuilder2 l2 = LayoutBuilder2.of(this.composite);
        l2.endRowDefault();
        l2.addFilled(linkListener.createLink(this.composite));
        l2.endRow();

        l2.add(panel.getControl());


        return new Pair(panel, this.composite);
    }

    public void setupObsoleteFilter() {
        this.linkListener.link.setVisible(false);
        // Asks for a new layout so the rows reflect the hidden link.
        this.composite.requestLayout();
    }

    public void showLink(@NotNull String linkPrefix, @NotNull String url) {
        // Stores the url before showing the link, so a click after this call opens the new url.
        this.url = url;
        this.linkListener.link.setVisible(true);
        this.linkListener.link.setText("<a>" + linkPrefix + "</a>");
        this.composite.requestLayout();
    }
}
