package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.Nullable;

/**
 * Lays the toolbar items out side by side, or one below the other for a vertical toolbar, with 1px
 * gaps. In a horizontal toolbar the stretching separators share the width left over, and items
 * that do not fit give way to the drop-down for the hidden items.
 */
final class ToolbarLayout extends Layout {
	private final Toolbar toolbar;
	private final boolean horizontal;

	ToolbarLayout(Toolbar toolbar, boolean horizontal) {
		this.toolbar = toolbar;
		this.horizontal = horizontal;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		Point size = toolbar.computeSize(flushCache);
		// A hint replaces the measured size only in its own dimension.
		if (wHint != SWT.DEFAULT) {
			size.x = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			size.y = hHint;
		}
		return size;
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		if (flushCache) {
			// Items are measured again only when the cache is flushed; otherwise the earlier sizes
			// are used.
			toolbar.measureItems();
		}
		Rectangle area = composite.getClientArea();
		List items = toolbar.items;

		if (!horizontal) {
			int y = 1;
			for (ToolbarItem item : (List<ToolbarItem>) items) {
				// Full width less a 1px margin on each side, with a 1px gap between items. For
				// example, two items 20px high start at y=1 and y=22.
				item.setBounds(1, y, area.width - 2, item.getPreferredHeight());
				y += item.getPreferredHeight() + 1;
			}
			notifySize(area);
			return;
		}

		// The hidden-items button is used when there is one; otherwise the trailing drop-down
		// takes its part.
		DropDownItem dropDownItem = toolbar.hiddenItemsButton != null ? toolbar.hiddenItemsButton : toolbar.findTrailingDropDown();
		if (toolbar.hiddenItemsButton != null) {
			// Shown again only if items overflow.
			toolbar.hiddenItemsButton.setBounds(0, 0, 0, 0);
		}

		int usedWidth = 0;
		int stretchCount = 0;
		for (ToolbarItem item : (List<ToolbarItem>) items) {
			// A hidden trailing drop-down takes no width.
			if (item == dropDownItem && toolbar.findTrailingDropDown() != null && ((DropDownItem) item).isHidden()) {
				continue;
			}
			// One 1px gap goes before every counted item except the first.
			if (usedWidth > 0) {
				usedWidth += 1;
			}
			usedWidth += item.getPreferredWidth();
			if (item.isStretchable()) {
				stretchCount++;
			}
		}

		// Integer division. For example, a width of 300 with 239 used leaves 61; with two
		// stretching separators each gets 30. Height loses the 1px top and bottom margins and is
		// clamped at 0.
		int extraWidth = Math.max(0, area.width - usedWidth);
		int stretchWidth = stretchCount > 0 ? extraWidth / stretchCount : 0;
		toolbar.layoutItems(area.width, extraWidth, stretchWidth, Math.max(0, area.height - 2), stretchCount, dropDownItem);
		notifySize(area);
	}

	private void notifySize(@Nullable Rectangle area) {
		if (toolbar.sizeListener != null && area != null) {
			toolbar.sizeListener.accept(new Point(area.width, area.height));
		}
	}
}
