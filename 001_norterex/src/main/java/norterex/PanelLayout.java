/*
 * Lays out an AbstractSliderPanel. The content fills the left side, less the slider's preferred
 * width and any border. The slider sits at the right edge, pushed down by offsetX and shortened by
 * both offsets. The preferred size adds the two widths and takes the taller height.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class PanelLayout extends Layout {
	final AbstractSliderPanel owner;

	PanelLayout(AbstractSliderPanel owner) {
		this.owner = owner;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Point content = Sizes.computeSize(owner.content, flushCache);
		Point slider = Sizes.computeSize(owner.slider, flushCache);
		// Two pixels add one border pixel on each side; e.g. content 300x200 and slider 15x64 give
		// 317x202.
		int border = owner.bordered ? 2 : 0;
		int width = content.x + slider.x + border;
		int height = Math.max(content.y, slider.y) + border;
		return new Point(width, height);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		Point size = composite.getSize();
		int border = owner.bordered ? 1 : 0;
		Point sliderSize = Sizes.computeSize(owner.slider, flushCache);
		// Content width is kept at least 1 even when the slider is wider than the composite.
		Sizes.setBounds(
				border, border,
				Math.max(1, size.x - 2 * border - sliderSize.x), size.y - 2 * border,
				owner.content);
		Sizes.setBounds(
				size.x - border - sliderSize.x, border + owner.offsetX, sliderSize.x,
				Math.max(1, size.y - 2 * border - owner.offsetX - owner.offsetY),
				owner.slider);
	}
}
