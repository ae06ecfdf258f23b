/*
 * Wraps a subclass-supplied content control and a scroll Slider in one container, where
 * PanelLayout places them side by side with an optional one-pixel border painted in the scheme's
 * control color. createPanel creates the container, content and slider, so it must run before any
 * method that uses them. setLayout feeds scroll metrics into the slider, setContentVisible shows
 * or hides the slider and relays out, and setOffset shortens the slider's vertical span.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Slider;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractSliderPanel implements ScrollView {
	private Composite container;
	final boolean bordered;
	private final CompareColorScheme colors;
	private boolean visible;

	/**
	 * Package-private, like the fields below, so PanelLayout, LayoutComposite and FocusRestorer
	 * can read them; null until createPanel runs.
	 */
	Slider slider;
	Control content;
	/**
	 * Insets read by PanelLayout: offsetX is added to the slider's top, and both are subtracted
	 * from its height.
	 */
	int offsetX;
	int offsetY;

	protected AbstractSliderPanel(boolean visible, boolean bordered, @NotNull CompareColorScheme colors) {
		this.visible = visible;
		this.bordered = bordered;
		this.colors = colors;
	}

	@Override
	public final boolean isVisible() {
		return this.visible;
	}

	public final void addSliderListener(Listener listener) {
		slider.addListener(SWT.Selection, listener);
		slider.addListener(SWT.Resize, listener);
	}

	@Override
	public final int getScrollPosition() {
		return slider.getSelection();
	}

	@Override
	public final void setScrollPosition(int position) {
		slider.setSelection(position);
	}

	@Override
	public void setLayout(boolean resetScrollOffset, int thumbOffset, int pageOffset, int thumbHeight, int maxScroll) {
		// Redraw is suspended so the value changes appear at once; the finally block turns it back
		// on even if setValues throws.
		slider.setRedraw(false);
		try {
			// The previous selection is clamped into 0..maxScroll, so a shrunk range cannot leave
			// it out of bounds; e.g. selection 500 with maxScroll 300 becomes 300.
			int oldScrollOffset = resetScrollOffset ? 0 : Math.max(0, Math.min(maxScroll, slider.getSelection()));
			// Arguments are selection, minimum 0, maximum, thumb size, arrow increment and page
			// increment.
			slider.setValues(oldScrollOffset, 0, maxScroll, thumbHeight, thumbOffset, pageOffset);
			// Scrolling is only possible when the thumb is smaller than the range; e.g.
			// thumbHeight 40 with maxScroll 40 disables the slider.
			slider.setEnabled(thumbHeight < maxScroll);
		} finally {
			slider.setRedraw(true);
		}
	}

	protected void createPanel(Composite parent) {
		container = new LayoutComposite(this, parent, SWT.NONE);
		container.setLayout(new PanelLayout(this));

		container.addListener(SWT.Paint, event -> {
			event.gc.setForeground(colors.getControlColor(container));
			if (bordered) {
				Point bounds = ((Control) event.widget).getSize();
				event.gc.drawRectangle(0, 0, bounds.x - 1, bounds.y - 1);
			}
		});

		content = createContent(container);
		slider = WidgetFactory.createSlider(container);
		slider.setVisible(visible);
		// Stays disabled until setLayout gives a range larger than the thumb.
		slider.setEnabled(false);

		if (Platform2.isLinux()) {
			// gives the focus back to the previously focused control after the slider was clicked
			FocusRestorer restorer = new FocusRestorer(this);
			slider.addListener(SWT.MouseEnter, restorer);
			slider.addListener(SWT.MouseExit, restorer);
			slider.addListener(SWT.MouseUp, restorer);
			slider.addListener(SWT.Dispose, restorer);
		}

		container.layout();
	}

	protected abstract Control createContent(Composite parent);

	public Composite getContainer() {
		return container;
	}

	public void setPreferredSize(@NotNull Point size) {
		Point sliderSize = Sizes.getPreferredSize(slider);
		// Keeps the slider's preferred width but fixes its preferred height at 64 before sizing
		// the container.
		Sizes.setPreferredSize(slider, new Point(sliderSize.x, 64));
		Sizes.setSize(container, size);
	}

	public final void setContentVisible(boolean flag) {
		// An unchanged flag causes no relayout and no onVisibilityChanged call.
		if (visible == flag) return;
		visible = flag;
		slider.setVisible(flag);
		container.layout();
		onVisibilityChanged();
	}

	/**
	 * Subclass hook, called after the slider's visibility and the layout have been updated.
	 */
	protected void onVisibilityChanged() {
	}

	public void setOffset(int left, int top) {
		// Negative offsets clamp to 0, and the container is relaid out only when a value actually
		// changes.
		int newLeft = Math.max(0, left);
		int newTop = Math.max(0, top);
		if (offsetX == newLeft && offsetY == newTop) return;
		offsetX = newLeft;
		offsetY = newTop;
		container.layout();
	}
}
