/*
 * Lays out a set of commit header panels together. In a vertical layout each panel gets its own
 * height; in a horizontal one all get the tallest height.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PanelLayoutGroup
{
    private final List items;
    private final LayoutOrientation orientation;

    public PanelLayoutGroup(@NotNull LayoutOrientation type)
    {
        this.items = new ArrayList();
        this.orientation = type;
    }

    public void add(@NotNull CommitHeaderPanel panel)
    {
        items.add(panel);
    }

    public void layoutAll()
    {
        int maxHeight = 0;
        boolean isHorizontal = this.orientation.isHorizontalLayout();
        final Iterator iter = this.items.iterator();
        while (iter.hasNext()) {
            CommitHeaderPanel panel = (CommitHeaderPanel) iter.next();
            // refreshHeight also rebuilds the panel's text, so every panel is refreshed even when
            // its height is set later.
            int height = panel.refreshHeight();
            if (!isHorizontal) {
                panel.setHeight(height);
            }
            maxHeight = Math.max(maxHeight, height);
        }
        if (!isHorizontal) {
            return;
        }
        // The second pass is needed because the tallest height is only known once every panel has
        // been measured.
        final Iterator iter2 = this.items.iterator();
        while (iter2.hasNext()) {
            CommitHeaderPanel panel = (CommitHeaderPanel) iter2.next();
            panel.setHeight(maxHeight);
        }
    }
}
