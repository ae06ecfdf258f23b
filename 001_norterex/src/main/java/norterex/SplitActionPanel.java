/*
 * Draws each entry in two columns: the entry text on the left and, right after it, icon text such
 * as a shortcut. load disposes both column renderers.
 */
package norterex;

import org.eclipse.swt.widgets.Event;

public abstract class SplitActionPanel extends ActionProvider {
    private final ItemTextRenderer leftPane;
    protected final ItemTextRenderer rightPane;

    protected SplitActionPanel(final String name, final ObjectHolder store) {
        super(name, store);
        this.leftPane = new ItemTextRenderer(new ActionRendererOff(this));
        this.rightPane = new ItemTextRenderer(new ActionRendererOn(this));
    }

    @Override
    public void load() {
        this.leftPane.dispose();
        this.rightPane.dispose();
    }

    protected void layoutEntry(final ListEntry entry, final int x, final int y, final int availableWidth, final int padding, final Event event) {
        // For example, width 200 with padding 3 leaves 194 for content; if the left text takes
        // 120, the right column starts 126 pixels in and gets 74.
        final int contentWidth = availableWidth - 2 * padding;
        final int leftWidth = this.leftPane.paintItem(entry, x, y, contentWidth, true, event);
        this.rightPane.paintItem(entry, x + leftWidth + 2 * padding, y, contentWidth - leftWidth, true, event);
    }
}
