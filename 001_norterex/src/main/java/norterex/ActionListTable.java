/*
 * Paints the find-command result rows for a FindActionController. Each row gets a background fill
 * chosen by selection state and platform, and then the controller's current provider draws the
 * item into it. Rows are not editable and add nothing to tooltips.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

class ActionListTable extends AbstractTable {
    final FindActionController controller;

    ActionListTable(final FindActionController controller, final Composite composite, final int style) {
        super(composite, style);
        this.controller = controller;
    }

    @Override
    protected void paintRows(final List list, final Set set, final int beginX, final int beginY, final int endX, final boolean b, final ColorScheme scheme, final GC gc, final Event event) {
        // n is the top y of the current row and grows by endX per row, so endX serves as the row
        // height and beginX as the row width.
        int n = 0;
        for (int i = 0; i < list.size(); ++i) {
            final Object object = list.get(i);
            final boolean b2 = set.contains(object);
            Color foreground = scheme.foreground;
            Color background = scheme.selectionBackground;
            if (b2) {
                foreground = scheme.selectionForeground;
                background = scheme.shadow;
            } else if (Platform2.isMacOs() && i % 2 == 1) {
                foreground = scheme.background;
            }
            gc.setBackground(foreground);
            gc.setForeground(background);
            gc.fillRectangle(0, n, beginX, endX);
            // The item is inset by 3 pixels on each side: x is 3, the width is beginX minus 6, and
            // the padding is 3.
            this.controller.provider.drawItem(object, 3, n, beginX - 6, endX, 3, b2, background, foreground, event);
            n += endX;
        }
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    protected void populateTooltip(final Object o, final int n, final StyledTextSink entry, final BooleanFlag flag) {
    }
}
