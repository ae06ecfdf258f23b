/*
 * List canvas with no layout, zero row height and no painting, used as the preview viewer's
 * indicator.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class EmptyBlameView extends ListCanvas {
    protected EmptyBlameView(Composite parent) {
        super(parent);
    }

    @Override
    public void updateLayout() {
    }

    @Override
    public int getRowHeight() {
        return 0;
    }

    @Override
    protected void onPaint(@NotNull Event event) {

    }
}
