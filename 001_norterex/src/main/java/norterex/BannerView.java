/*
 * A toolbar section showing one label with a text and an attached data object. setContent stores
 * both and asks for a relayout. updateEnabled copies the stored text into the label and returns
 * false while no text is set. Size and layout follow the label alone.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BannerView extends ToolbarSection {
    private Label label;

    @Nullable
    private String text;

    @Nullable
    private Object data;

    @Override
    protected void initComposite(@NotNull Composite parent) {
        ThemeUtils.setSkinClass("banner", parent);
        label = WidgetFactory.createLabel(parent);
    }

    @Override
    protected boolean updateEnabled(boolean async) {
        // Without text the label keeps what it showed before; only the false result signals that
        // nothing is to be shown.
        if (text == null) {
            return false;
        }

        label.setText(text);
        return true;
    }

    @Override
    protected Point measureSize() {
        Point r = measureControl(label, true);
        // The reported size is the label's measured width and height.
        return new Point(r.x, r.y);
    }

    @Override
    protected void refresh() {
        layoutControl(label, true);
    }

    public void setContent(@Nullable String text, @Nullable Object data) {
        // Objects.equals treats two nulls as equal, so repeating the current content, empty
        // included, causes no relayout.
        if (Objects.equals(this.text, text) && Objects.equals(this.data, data)) {
            return;
        }
        this.text = text;
        this.data = data;
        relayout();
    }

    public boolean hasText() {
        return text != null;
    }

    @Nullable
    public Object getData() {
        return data;
    }
}
