/*
 * Lays out the panel's three controls right-aligned and vertically centred. The button and the
 * regex toolbar share the right edge, and the search field sits just left of the toolbar.
 */
package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

class FilterPanelLayout extends Layout {

	final FilterPanelBase panel;

	FilterPanelLayout(FilterPanelBase panel) {
		this.panel = panel;
	}

	@Override
	protected Point computeSize(Composite parent, int hint, int wHint, boolean flushCache) {
		Point product = Sizes.preferredSize(panel.filterField, flushCache);
		Point updater = Sizes.preferredSize(panel.searchField, flushCache);
		Point progress = Sizes.preferredSize(panel.filterToolbar, flushCache);
		// Width counts only the search field and the toolbar, because the button is shown in their
		// place. Height is the tallest of the three controls.
		return new Point(updater.x + progress.x, IntMath.maxOf3(product.y, updater.y, progress.y));
	}

	@Override
	protected void layout(Composite parent, boolean flushCache) {
		Point product = Sizes.preferredSize(panel.filterField, flushCache);
		Point updater = Sizes.preferredSize(panel.searchField, flushCache);
		Point progress = Sizes.preferredSize(panel.filterToolbar, flushCache);

		Point size = parent.getSize();
		Sizes.setBounds(size.x - product.x, (size.y - product.y) / 2, product.x, product.y, panel.filterField);
		Sizes.setBounds(size.x - progress.x, (size.y - progress.y) / 2, progress.x, progress.y, panel.filterToolbar);

		// The search field is capped at 200 times the DPI factor and shrinks in a narrower panel;
		// for example, width 500, toolbar 40 and factor 1 give min(460, 200) = 200.
		int searchWidth = Math.min(size.x - progress.x, 200 * WidgetUtils.getDpiFactorOf(panel.searchField));
		Sizes.setBounds(size.x - progress.x - searchWidth, (size.y - updater.y) / 2, searchWidth, updater.y, panel.searchField);
	}
}
