package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single row of tabs drawn side by side. A click selects a tab and tells the selection
 * listeners, a double click hands the tab's data to the item consumer, and a middle click asks the
 * handler to close the tab. Setting the selection from code tells no listener.
 */
public final class TabbedBar extends Canvas {
	/**
	 * Space left and right of a tab's text, in pixels at DPI factor 1.
	 */
	private static final int H_PADDING = 10;
	/**
	 * Space above and below a tab's text, in pixels at DPI factor 1.
	 */
	private static final int V_PADDING = 4;

	private final String name;
	private final List<TabBarItem> items = new ArrayList<>();
	private final List<Runnable> selectionListeners = new ArrayList<>();
	@Nullable
	private TabBarItem selectedItem;
	@Nullable
	private TabBarItem hoverItem;
	@Nullable
	private TabHandler handler;
	@Nullable
	private Consumer itemConsumer;
	@Nullable
	private Color hoverColor;
	@Nullable
	private Color borderColor;
	@Nullable
	private Color topBackground;

	public TabbedBar(@NotNull String name, @NotNull Composite parent) {
		// Double buffering avoids flicker, since the whole bar is repainted on every selection or
		// hover change.
		super(parent, SWT.DOUBLE_BUFFERED);
		this.name = name;

		addListener(SWT.Paint, this::paint);
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.MouseDoubleClick, event -> {
			// Only x is used: the tabs sit in one row that spans the full height.
			TabBarItem item = findItemAt(event.x);
			// Only the left button hands the data on. The first click of the double click has
			// already selected the tab.
			if (event.button == 1 && item != null && itemConsumer != null) {
				itemConsumer.accept(item.getData());
			}
		});
		addListener(SWT.MouseMove, event -> setHoverItem(findItemAt(event.x)));
		// Leaving the bar clears the hover highlight.
		addListener(SWT.MouseExit, event -> setHoverItem(null));
		getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = TabbedBar.this.name;
			}
		});
	}

	@Override
	public String toString() {
		return name;
	}

	public void addSelectionListener(@NotNull Runnable listener) {
		selectionListeners.add(listener);
	}

	@Nullable
	public Object getSelectedData() {
		return selectedItem != null ? selectedItem.getData() : null;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * A copy, so callers may dispose items while they iterate.
	 */
	@NotNull
	public List<TabBarItem> getItems() {
		return new ArrayList<>(items);
	}

	@NotNull
	public TabBarItem insertItem(int index, @NotNull String text, @Nullable Object data) {
		TabBarItem item = new TabBarItem(this, text, data);
		// The index must lie within 0..size, or ArrayList throws IndexOutOfBoundsException.
		items.add(index, item);
		itemChanged();
		return item;
	}

	public void setSelectedItem(@Nullable TabBarItem item) {
		// A tab of another bar fails the assertion and null clears the selection. No listener is
		// told either way.
		Assertions.assertTrue(item == null || items.contains(item));
		selectedItem = item;
		redraw();
	}

	public void setHandler(@Nullable TabHandler handler) {
		this.handler = handler;
	}

	public void setItemConsumer(@Nullable Consumer itemConsumer) {
		this.itemConsumer = itemConsumer;
	}

	public void setHoverColor(@Nullable Color hoverColor) {
		this.hoverColor = hoverColor;
		redraw();
	}

	public void setBorderColor(@Nullable Color borderColor) {
		this.borderColor = borderColor;
		redraw();
	}

	/**
	 * The background of the selected tab.
	 */
	public void setTopBackground(@Nullable Color topBackground) {
		this.topBackground = topBackground;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// A fresh GC is created on every call and disposed in finally, so its native handle is
		// released.
		GC gc = new GC(this);
		try {
			int width = 0;
			for (TabBarItem item : items) {
				width += getTabWidth(item, gc);
			}
			// Example at DPI factor 1 with a 15-pixel font: 15 + 8 + 1 = 24 pixels. The extra
			// pixel leaves room for the bottom line.
			int height = gc.getFontMetrics().getHeight() + 2 * V_PADDING * WidgetUtils.getDpiFactorOf(this) + 1;
			return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
		}
		finally {
			gc.dispose();
		}
	}

	/**
	 * Called by an item whose text changed or that was added.
	 */
	void itemChanged() {
		// Asks the parent to lay out this bar again, because its preferred width changes with the
		// tabs.
		getParent().layout(new Control[] {this});
		redraw();
	}

	/**
	 * Called by a disposed item. When it was selected, the tab that takes its place is selected
	 * and the listeners hear about it.
	 */
	void removeItem(@NotNull TabBarItem item) {
		int index = items.indexOf(item);
		if (index < 0) {
			return;
		}

		items.remove(index);
		if (hoverItem == item) {
			hoverItem = null;
		}
		if (selectedItem == item) {
			// The tab now at the same index takes over, or the new last tab when the last one was
			// removed. Example: removing index 2 of 3 tabs selects index 1.
			selectedItem = items.isEmpty() ? null : items.get(Math.min(index, items.size() - 1));
			// Unlike setSelectedItem, this tells the listeners, and it does so before the bar is
			// laid out again.
			fireSelectionChanged();
		}
		itemChanged();
	}

	private void onMouseDown(@NotNull Event event) {
		TabBarItem item = findItemAt(event.x);
		if (item == null) {
			return;
		}

		if (event.button == 1) {
			// Clicking the tab that is already selected tells no listener.
			if (item != selectedItem) {
				selectedItem = item;
				redraw();
				fireSelectionChanged();
			}
		}
		else if (event.button == 2 && handler != null) {
			handler.closeTab(item.getData());
		}
	}

	private void fireSelectionChanged() {
		// Iterates over a copy, so a listener may add listeners while it runs without a
		// ConcurrentModificationException.
		for (Runnable listener : new ArrayList<>(selectionListeners)) {
			listener.run();
		}
	}

	private void setHoverItem(@Nullable TabBarItem item) {
		if (hoverItem != item) {
			hoverItem = item;
			redraw();
		}
	}

	@Nullable
	private TabBarItem findItemAt(int x) {
		GC gc = new GC(this);
		try {
			int left = 0;
			// Tabs run left to right from x 0, with the same widths that paint uses.
			for (TabBarItem item : items) {
				int width = getTabWidth(item, gc);
				// The ranges are half-open, so a point on a boundary belongs to the right-hand
				// tab.
				if (x >= left && x < left + width) {
					return item;
				}
				left += width;
			}
			return null;
		}
		finally {
			gc.dispose();
		}
	}

	private int getTabWidth(@NotNull TabBarItem item, @NotNull GC gc) {
		// Example at DPI factor 1: a 40-pixel text gives a 60-pixel tab.
		return gc.textExtent(item.getText()).x + 2 * H_PADDING * WidgetUtils.getDpiFactorOf(this);
	}

	private void paint(@NotNull Event event) {
		GC gc = event.gc;
		Rectangle area = getClientArea();
		// Without a border color, the system shadow color is used.
		Color border = borderColor != null ? borderColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		int padding = H_PADDING * WidgetUtils.getDpiFactorOf(this);

		int left = area.x;
		for (TabBarItem item : items) {
			int width = getTabWidth(item, gc);
			Color background = null;
			if (item == selectedItem) {
				background = topBackground != null ? topBackground : getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
			}
			else if (item == hoverItem) {
				// hoverColor may be null, and then a hovered tab keeps the plain background.
				background = hoverColor;
			}
			if (background != null) {
				gc.setBackground(background);
				gc.fillRectangle(left, area.y, width, area.height);
			}

			gc.setForeground(getForeground());
			Point extent = gc.textExtent(item.getText());
			// The last argument draws the text transparently over the filled background.
			gc.drawText(item.getText(), left + padding, area.y + (area.height - extent.y) / 2, true);

			// A separator after each tab, and a bottom line below all tabs except the selected one.
			gc.setForeground(border);
			gc.drawLine(left + width - 1, area.y, left + width - 1, area.y + area.height - 1);
			if (item != selectedItem) {
				gc.drawLine(left, area.y + area.height - 1, left + width - 1, area.y + area.height - 1);
			}
			left += width;
		}

		gc.setForeground(border);
		// Continues the bottom line from the end of the last tab to the right edge of the bar.
		gc.drawLine(left, area.y + area.height - 1, area.x + area.width, area.y + area.height - 1);
	}
}
