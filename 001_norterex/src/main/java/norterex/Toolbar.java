/*
 * Custom SWT composite that owns a list of items, measures them with a temporary GC, lays them out
 * in a row or a column and paints them itself. measureItems fills the preferred sizes that
 * computeSize and layoutItems reuse, so items must be measured before those run. hoveredItem,
 * pressedItem and pressLocation hold the mouse state that painting and the long-press task read.
 * In a row, items that do not fit are collapsed behind a trailing drop-down, and
 * dispatchToVisibleItems adds them to a menu starting at overflowItem.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Toolbar extends Composite {

	static final IntegerProperty popupLongClickTimeoutProp = new PopupLongClickTimeoutProp();
	static final BooleanProperty longClickPopupOnlyProp = new LongClickPopupOnlyProp();
	static final BooleanProperty popupOnMouseDownProp = new PopupOnMouseDownProp();

	/**
	 * The symbol displayed as an indicator for the additional drop-down menu.
	 */
	public static final String POPUP_SYMBOL = Platform2.isWindows() ? "˅" : "⌄";

	/**
	 * These four values are read once when the class loads; changing a setting later does not
	 * affect them.
	 */
	static final String popupSymbolText = new PopupSymbolProp().getValueOrFallback(POPUP_SYMBOL);
	private static final int selectionBlendPercent = new SelectionBlendPercentProp().getValue();
	static final boolean debugEnabled = SystemProperties.getBoolean("toolbar.debug", false);
	static final boolean compactMode = new CompactProp().getValueSynchronized();

	static final Logger2 log = Log.getLogger("q.toolbar");

	/**
	 * Items in display order; the hidden-items button is kept outside this list.
	 */
	final List items = new ArrayList<>();
	final PropertyListener propertyListener;
	final boolean horizontal;
	final boolean hiddenItemsAllowed;
	final DropDownItem hiddenItemsButton;
	/**
	 * While this is set, content items show their text even when they have an image, which makes
	 * them larger.
	 */
	boolean measuring;
	Consumer sizeListener;
	Consumer<Action> actionListener;
	/**
	 * After the last layout, holds the leftmost collapsed item that has a popup;
	 * dispatchToVisibleItems starts from it.
	 */
	@Nullable private ToolbarItem overflowItem;
	@Nullable ToolbarItem hoveredItem;
	@Nullable ToolbarItem pressedItem;
	@Nullable Rectangle pressLocation;
	@Nullable private Color selectionBackground;
	@Nullable private Color selectionBorder;

	public Toolbar(Composite parent, boolean showHiddenButton, boolean horizontal, boolean hiddenItemsAllowed2) {
		super(parent, 541589504);
		this.horizontal = horizontal;
		hiddenItemsAllowed = hiddenItemsAllowed2;

		setFont(DisplayManager.getDispatcher().getDefaultFont());
		// Created only when showHiddenButton is set. Its presence raises the item padding from 2
		// to 5 and makes findTrailingDropDown return null.
		hiddenItemsButton = showHiddenButton ? new DropDownItem(this, null, popupSymbolText, UiStrings.ellipsize("Hidden toolbar items"), null) : null;
		setLayout(new ToolbarLayout(this, horizontal));

		ToolbarMouseListener mouseListener = new ToolbarMouseListener(this);
		addListener(SWT.MouseHover, mouseListener);
		addListener(SWT.MouseMove, mouseListener);
		addListener(SWT.MouseEnter, mouseListener);
		addListener(SWT.MouseExit, mouseListener);
		addListener(SWT.MouseDown, mouseListener);
		addListener(SWT.MouseUp, mouseListener);
		addListener(SWT.Paint, mouseListener);

		// Repaints on Enabled or Selected changes and relayouts on icon changes. IconText triggers
		// a layout only while measuring is set. Once the toolbar is disposed, the listener
		// disposes the items instead.
		propertyListener = property -> {
			if (isDisposed()) {
				disposeItems();
				return;
			}

			if ("Enabled".equals(property)) {
				redraw();
			} else if ("Selected".equals(property)) {
				redraw();
			} else if ("icon".equals(property)) {
				layout();
			} else if ("IconText".equals(property)) {
				if (measuring) {
					layout();
				}
			}
		};

		AccessibleNames.setAccessibleName("toolbar", this);
		getAccessible().addAccessibleControlListener(new ToolbarAccessibleListener(this));
	}

	public void addSeparator() {
		items.add(new ConnectorLine(this, 0));
	}

	public void addSpacer() {
		items.add(new ConnectorLine(this, 1));
	}

	public void addStretchingSeparator() {
		Assertions.assertTrue(horizontal, "Stretching separators are only supported for horizontal toolbars.");
		items.add(new ConnectorLine(this, 2));
	}

	public void addAction(@NotNull Action action) {
		if (action == null) {
			throwNotNullArgument(0);
		}

		ActionItem actionItem = new ActionItem(this, action);
		items.add(actionItem);
		// The toolbar's listener is attached so that later changes to the action repaint or
		// relayout it.
		action.addPropertyListener(propertyListener);
	}

	public void addButton(@NotNull Image image, @NotNull String text, @Nullable MenuFiller menu) {
		if (image == null) {
			throwNotNullArgument(1);
		}
		if (text == null) {
			throwNotNullArgument(2);
		}

		DropDownItem item = new DropDownItem(this, image, null, text, menu);
		items.add(item);
	}

	/**
	 * Removing through the iterator avoids a concurrent modification. The hover and press fields
	 * are cleared so that no disposed item stays referenced.
	 */
	public void disposeItems() {
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			((ToolbarItem) iterator.next()).dispose();
			iterator.remove();
		}
		hoveredItem = null;
		pressedItem = null;
		pressLocation = null;
	}

	/**
	 * Only changes the flag; the toolbar is not measured or laid out again here.
	 */
	public void setMeasuring(boolean measuring) {
		if (this.measuring == measuring) {
			return;
		}

		this.measuring = measuring;
	}

	/**
	 * When not already measuring, the height is taken in measuring mode and the items are then
	 * measured again, so their preferred sizes match normal mode; finally resets the flag even if
	 * measuring throws. When already measuring, the last preferred sizes are used as they are.
	 */
	public int computeHeight() {
		if (measuring) {
			Point size = computeSize(false);
			return size.y;
		}

		measuring = true;
		int computedHeight;
		try {
			Point size = computeSize(true);
			computedHeight = size.y;
		} finally {
			measuring = false;
		}
		measureItems();
		return computedHeight;
	}

	public void setSelectionBackground(@Nullable Color selectionBackground2) {
		selectionBackground = selectionBackground2;
	}

	public void setSelectionBorder(@Nullable Color border) {
		selectionBorder = border;
	}

	public void setSizeListener(Consumer listener) {
		sizeListener = listener;
	}

	final Point computeSize(boolean measure) {
		if (measure) {
			measureItems();
		}

		int width = 0;
		int height = 0;

		// Items in a row are separated by 1 pixel, so widths 20, 30 and 24 give 76. The 2 extra
		// pixels of height leave room for the y of 1 that layoutItems uses.
		if (horizontal) {
			DropDownItem dropDownItem = findTrailingDropDown();
			for (ToolbarItem item : (List<ToolbarItem>) items) {
				if (dropDownItem != null && item == dropDownItem && dropDownItem.isHidden()) {
					continue;
				}

				if (width > 0) {
					width += 1;
				}
				width += item.getPreferredWidth();
				height = Math.max(height, item.getPreferredHeight());
			}

			height += 2;

			// With a hidden-items button, only that button's width is reported; when the toolbar
			// can shrink, only the trailing drop-down's width is reported. At most one of these
			// applies, since findTrailingDropDown is null when the button exists.
			if (hiddenItemsButton != null) {
				width = hiddenItemsButton.getPreferredWidth();
			}
			if (Sizes.canShrink(this)) {
				ToolbarItem trailingItem = findTrailingDropDown();
				if (trailingItem != null) {
					width = trailingItem.getPreferredWidth();
				}
			}
		} else {
			// A column stacks heights with 1 pixel gaps and adds 2 to the width of the widest
			// item.
			for (ToolbarItem item : (List<ToolbarItem>) items) {
				if (height > 0) {
					height += 1;
				}
				height += item.getPreferredHeight();
				width = Math.max(width, item.getPreferredWidth());
			}

			width += 2;
		}

		return new Point(width, height);
	}

	/**
	 * Places items left to right at y 1. Each stretchable item gets stretchWidth, and the last one
	 * also gets whatever extraWidth remains: extraWidth 10, stretchWidth 3 and three stretchable
	 * items give 3, 3 and 4.
	 */
	void layoutItems(int availableWidth, int extraWidth, int stretchWidth, int itemHeight, int stretchCount, @Nullable DropDownItem dropDownItem) {
		overflowItem = null;
		int position = 0;
		for (ToolbarItem item : (List<ToolbarItem>) items) {
			if (dropDownItem != null && item == dropDownItem && dropDownItem.isHidden()) {
				hideItem(dropDownItem, availableWidth);
				continue;
			}

			int remainingWidth = item.getPreferredWidth();
			if (item.isStretchable()) {
				remainingWidth += stretchWidth;
				extraWidth -= stretchWidth;
				stretchCount--;
				if (stretchCount == 0) {
					remainingWidth += extraWidth;
				}
			}

			item.setBounds(position, 1, remainingWidth, itemHeight);
			position += remainingWidth + 1;
		}

		// position counts a 1 pixel gap after the last item, hence the +1. Without a trailing
		// drop-down, nothing is collapsed.
		if (position <= availableWidth + 1 || dropDownItem == null) {
			return;
		}

		// Walks back from the end, taking off each item's width and gap until the row fits left of
		// the drop-down, and collapses each item it passes at overflowX.
		int overflowX = availableWidth - dropDownItem.getPreferredWidth();
		for (int itemIndex = items.size() - 1; itemIndex >= 0 && position > overflowX; itemIndex--) {
			ToolbarItem item = (ToolbarItem) items.get(itemIndex);
			if (item == dropDownItem && dropDownItem.isHidden()) {
				continue;
			}

			position -= 1;
			position -= item.getPreferredWidth();
			if (item != dropDownItem) {
				hideItem(item, overflowX);
				// The drop-down is placed at overflowX for the first collapsed item that has a
				// popup. Because the walk goes right to left, overflowItem ends as the leftmost
				// such item.
				if (item.hasPopup()) {
					if (overflowItem == null) {
						dropDownItem.setBounds(overflowX, 1, dropDownItem.getPreferredWidth(), itemHeight);
					}
					overflowItem = item;
				}
			}
		}
	}

	private void hideItem(ToolbarItem item, int x) {
		item.setBounds(x, 1, 0, 0);
	}

	/**
	 * The hidden-items button is measured too because it is not in items; the GC is disposed in
	 * finally.
	 */
	final void measureItems() {
		final int dpi = WidgetUtils.getDpiFactorOf(this);
		GC gc = new GC(this);
		try {
			for (ToolbarItem item : (List<ToolbarItem>) this.items) {
				item.measure(gc, dpi);
			}
			if (hiddenItemsButton != null) {
				hiddenItemsButton.measure(gc, dpi);
			}
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Returns the last item only when it is a drop-down, there are at least two items and there is
	 * no hidden-items button.
	 */
	@Nullable
	final DropDownItem findTrailingDropDown() {
		if (hiddenItemsButton != null || items.size() < 2) {
			return null;
		}

		ToolbarItem lastItem = (ToolbarItem) CollectionUtils.getLast(items);
		if (lastItem instanceof DropDownItem) {
			return (DropDownItem) lastItem;
		}
		return null;
	}

	/**
	 * Colors the caller did not set are derived from the GC colors. Disabled text uses their
	 * midpoint. Off macOS, the selection background blends toward the system list selection by the
	 * blend percent, so 25 gives 0.25.
	 */
	void onPaint(Event event) {
		int dpi = WidgetUtils.getDpiFactorOf(this);
		Color widgetBg = event.gc.getBackground();
		Color widgetFg = event.gc.getForeground();
		RGB disabledRgb = DisplayManager.blendColors(widgetBg, widgetFg, 0.5d);
		Color disabledColor = new Color(disabledRgb);
		Color selectionBg = selectionBackground;
		
		if (selectionBg == null) {
			RGB rgb;
			if (Platform2.isMacOs()) {
				rgb = DisplayManager.blendColors(widgetBg, widgetFg, 0.15d);
			} else {
				rgb = DisplayManager.blendColors(widgetBg, event.display.getSystemColor(SWT.COLOR_LIST_SELECTION), selectionBlendPercent * 0.01d);
			}
			selectionBg = new Color(rgb);
		}
		
		Color selectionBorderColor = selectionBorder;
		if (selectionBorderColor == null) {
			RGB rgb;
			if (Platform2.isMacOs()) {
				rgb = DisplayManager.blendColors(widgetBg, event.display.getSystemColor(SWT.COLOR_LIST_SELECTION), 0.8d);
			} else {
				rgb = DisplayManager.blendColors(widgetBg, event.display.getSystemColor(SWT.COLOR_LIST_SELECTION), 0.35d);
			}
			selectionBorderColor = new Color(rgb);
		}
		
		try {
			for (ToolbarItem item : (List<ToolbarItem>) items) {
				// The first collapsed item gives its place to the hidden-items button when that
				// button has width, and painting stops there; otherwise collapsed items are
				// skipped.
				if (item.width == 0) {
					if (hiddenItemsButton == null || hiddenItemsButton.width <= 0) {
						continue;
					}
					paintItem(hiddenItemsButton, dpi, disabledColor, selectionBg, selectionBorderColor, event);
					break;
				}
				paintItem(item, dpi, disabledColor, selectionBg, selectionBorderColor, event);
			}
		} finally {
			event.gc.setBackground(widgetBg);
			event.gc.setForeground(widgetFg);
		}
	}

	/**
	 * An item shows as hovered only when it is hoveredItem and clickable while enabled. During a
	 * press, only the pressed item can show hover, and it shows as pressed only while
	 * pressLocation is set.
	 */
	private void paintItem(ToolbarItem item, int dpi, Color disabledColor, Color selectionBg, Color selectionBorderColor, Event event) {
		boolean hovered = item == hoveredItem && item.isClickable(true);
		if (pressedItem != null) {
			hovered &= item == pressedItem;
		}
		boolean pressed = pressLocation != null && hovered;
		item.paint(event.gc, hovered, pressed, dpi, disabledColor, selectionBg, selectionBorderColor);
	}

	/**
	 * Checks items in order, skipping those that are not clickable, then checks the hidden-items
	 * button; points outside the toolbar's size give null.
	 */
	@Nullable
	ToolbarItem itemAt(int x, int y) {
		Point size = getSize();
		if (RangeUtils.isInRange(0L, x, size.x) && RangeUtils.isInRange(0L, y, size.y)) {
			for (ToolbarItem item : (List<ToolbarItem>) items) {
				if (item.isClickable(false) && item.containsPoint(x, y)) {
					return item;
				}
			}
			if (hiddenItemsButton != null && hiddenItemsButton.containsPoint(x, y)) {
				return hiddenItemsButton;
			}
		}
		return null;
	}

	/**
	 * Base padding in unscaled pixels; content items multiply it by the DPI factor.
	 */
	final int getItemPadding() {
		return hiddenItemsButton != null ? 5 : 2;
	}

	void showMenu(MenuFiller menu, int x, int y) {
		Point toolbarPoint = toDisplay(x, y);
		PopupMenus.showMenuAtPoint(new DefaultMenuProvider(menu, false, false), toolbarPoint, this);
	}

	/**
	 * Applies each item from overflowItem up to the trailing drop-down to the builder; when
	 * overflowItem is null, nothing is applied.
	 */
	void dispatchToVisibleItems(@NotNull MenuBuilder menuBuilder) {
		if (menuBuilder == null) {
			throwNotNullArgument(3);
		}

		boolean appendItems = false;
		DropDownItem hiddenItems = findTrailingDropDown();
		Iterator items2 = items.iterator();
		while (items2.hasNext()) {
			ToolbarItem item = (ToolbarItem) items2.next();
			if (item == hiddenItems) {
				break;
			}

			if (item == overflowItem) {
				appendItems = true;
			}
			if (appendItems) {
				item.apply(menuBuilder);
			}
		}
	}

	static void drawVerticalLine(@NotNull GC gc, int x, int y1, int y2) {
		if (gc == null) {
			throwNotNullArgument(4);
		}

		gc.drawLine(x, y1, x, y2);
	}

	/**
	 * Maps the caller's index to the reported argument number: 2 reports argument 1 and any other
	 * index reports argument 0, so a null text in addButton reads Argument 1.
	 */
	private static void throwNotNullArgument(int index) {
		Object[] args = new Object[1];
		switch (index) {
			case 2:
				args[0] = "1";
				break;
			default:
				args[0] = "0";
				break;
		}
		String message = String.format("Argument %s for @NotNull parameter must not be null", args);
		throw new IllegalArgumentException(message);
	}
}
