package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Single-column renderer whose cell is the styled text that render writes for the row; the same
 * text fills the cell's plain-text form.
 */
public abstract class ItemRenderer extends TextCellRenderer {
	protected abstract void render(@NotNull Object item, @NotNull StyledTextSink target);

	protected ItemRenderer(String title) {
		super(title);
	}

	@Override
	protected void paintText(@NotNull Object subject, int left, int top, int width, int height,
			@NotNull TextLayout layout, @NotNull GC gc, @NotNull Event event) {
		// A fresh builder per paint, so no styled text from another row carries over.
		StyledTextBuilder text = new StyledTextBuilder();
		render(subject, text);
		// Styles go in before centering, so the offset is computed from the styled layout.
		applyStyles(text, layout, event);
		centerVertically(height, layout);
		layout.draw(gc, left, top);
	}

	@Override
	public void fillCell(@NotNull Object subject, int rowIndex, @NotNull StyledTextSink sink) {
		// Same render as painting, so the plain text matches what is drawn.
		render(subject, sink);
	}
}
