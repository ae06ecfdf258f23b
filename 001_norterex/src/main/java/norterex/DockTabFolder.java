package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A folder of dock tabs: a strip of tab titles, tabHeight tall, above the selected tab's control,
 * which is the only one shown. The selected tab takes the width that the other titles leave; when
 * the titles don't fit, the tabs farthest from the selected one shrink to "<" and ">" placeholders.
 * Pressing a tab selects it; releasing the mouse on the close button of the selected tab sends an
 * SWT.Close event whose data is the tab.
 */
public final class DockTabFolder extends Composite {

	/**
	 * How the tabs are drawn, 0 to 3, see {@link DockTabDrawStyleOption}.
	 */
	static final int drawStyle = new DockTabDrawStyleOption().getValue();

	/**
	 * Shortens the display title of a tab to the width it gets.
	 */
	static final TextElider titleTruncator = TextElider.endElider;

	private final List<DockTab> tabs = new ArrayList<>();

	@Nullable DockTab activeTab;

	/**
	 * Whether the folder holds the focused view.
	 */
	public boolean active;

	final int padding;
	final int closeButtonSize;
	int tabHeight;

	@Nullable Color backgroundColor;
	@Nullable Color accentColor;

	public DockTabFolder(@NotNull Composite parent, int style) {
		super(parent, style);
		final int dpiFactor = WidgetUtils.getDpiFactorOf(this);
		padding = 4 * dpiFactor;
		closeButtonSize = 8 * dpiFactor;
		DisplayManager.getDispatcher().register(this);
		setLayout(new Layout() {
			@Override
			protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
				measureTabs();
				int width = 0;
				int height = 0;
				for (DockTab tab : tabs) {
					width = Math.max(width, tab.primarySize.x);
					height = Math.max(height, tab.primarySize.y);
				}
				return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : tabHeight + 1 + height);
			}

			@Override
			protected void layout(Composite composite, boolean flushCache) {
				layoutTabs();
			}
		});

		addListener(SWT.Paint, e -> paintTabs(e.gc));
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.MouseUp, this::onMouseUp);
		addListener(SWT.MouseMove, e -> updateHighlight(e.x, e.y));
		addListener(SWT.MouseExit, e -> updateHighlight(-1, -1));
	}

	/**
	 * Adds a tab whose controls are children of this folder; the first tab added is selected.
	 */
	public void addTab(@NotNull DockTab tab) {
		Assertions.assertTrue(tab.getFolder() == this);
		tabs.add(tab);
		if (activeTab == null) {
			activeTab = tab;
		}
		tab.setControlsVisible(tab == activeTab);
		refresh();
	}

	public int getTabCount() {
		return tabs.size();
	}

	@NotNull
	public DockTab getTab(int index) {
		return tabs.get(index);
	}

	@Nullable
	public DockTab getSelectedTab() {
		return activeTab;
	}

	public void setSelectedTab(@NotNull DockTab tab) {
		Assertions.assertTrue(tabs.contains(tab));
		if (tab == activeTab) {
			return;
		}
		activeTab = tab;
		for (DockTab t : tabs) {
			t.setControlsVisible(t == activeTab);
		}
		refresh();
	}

	/**
	 * The tab, or placeholder, at the point in folder coordinates; null outside the tab strip.
	 */
	@Nullable
	public DockTab findTabAt(int x, int y) {
		for (DockTab tab : tabs) {
			if (tab.containsPoint(x, y)) {
				return tab;
			}
		}
		return null;
	}

	public void setSelectionForeground(@Nullable Color color) {
		accentColor = color;
		redraw();
	}

	public void setSelectionBackground(@Nullable Color color) {
		backgroundColor = color;
		redraw();
	}

	/**
	 * Measures and lays the tabs out again, e.g. after a title changed.
	 */
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		layout(true);
		redraw();
	}

	static void drawVerticalLine(int x, int y1, int y2, @NotNull GC gc) {
		gc.drawLine(x, y1, x, y2);
	}

	static void drawHorizontalLine(int x1, int x2, int y, @NotNull GC gc) {
		gc.drawLine(x1, y, x2, y);
	}

	private void measureTabs() {
		final GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			// At least one text line and a half, and high enough for the close button.
			tabHeight = Math.max(gc.getFontMetrics().getHeight() * 3 / 2, closeButtonSize + 2);
			for (DockTab tab : tabs) {
				tab.measure(gc);
				tabHeight = Math.max(tabHeight, Math.max(tab.textSize.y, tab.secondarySize.y + 2));
			}
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Gives each title its width, the selected tab the rest, and the selected tab's control the area
	 * below the strip. Example: width 300, titles of 80, 60 and 70 with the second one selected
	 * give 80, 150 and 70.
	 */
	private void layoutTabs() {
		measureTabs();
		final Rectangle area = getClientArea();
		final int activeIndex = activeTab != null ? tabs.indexOf(activeTab) : -1;

		final int[] widths = new int[tabs.size()];
		int total = 0;
		for (int i = 0; i < tabs.size(); i++) {
			widths[i] = tabs.get(i).textSize.x;
			total += widths[i];
		}

		// Tabs that don't fit become placeholders, the farthest from the selected tab first.
		final int placeholderWidth = getPlaceholderWidth();
		while (total > area.width) {
			int farthest = -1;
			for (int i = 0; i < tabs.size(); i++) {
				if (i != activeIndex && widths[i] > 0
				    && (farthest < 0 || Math.abs(i - activeIndex) >= Math.abs(farthest - activeIndex))) {
					farthest = i;
				}
			}
			if (farthest < 0) {
				break;
			}
			total -= widths[farthest] - placeholderWidth;
			widths[farthest] = -placeholderWidth;
		}

		if (activeIndex >= 0) {
			widths[activeIndex] = Math.max(0, area.width - (total - widths[activeIndex]));
		}

		int x = area.x;
		for (int i = 0; i < tabs.size(); i++) {
			final DockTab tab = tabs.get(i);
			tab.layout(x, widths[i]);
			x += Math.abs(widths[i]);
		}

		if (activeTab != null) {
			final int top = area.y + tabHeight + 1;
			activeTab.tabControl.setBounds(area.x, top, area.width, Math.max(0, area.y + area.height - top));
		}
	}

	private int getPlaceholderWidth() {
		final GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			return Math.max(gc.stringExtent("<").x, gc.stringExtent(">").x) + 2 * padding;
		} finally {
			gc.dispose();
		}
	}

	private void paintTabs(@NotNull GC gc) {
		final int activeIndex = activeTab != null ? tabs.indexOf(activeTab) : -1;
		final int width = getClientArea().width;
		gc.setFont(getFont());
		gc.setForeground(getForeground());
		final int textHeight = gc.getFontMetrics().getHeight();
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).paint(gc, width, i, activeIndex, textHeight);
		}
	}

	private void onMouseDown(@NotNull Event e) {
		if (e.button != 1) {
			return;
		}
		final DockTab tab = findTabAt(e.x, e.y);
		if (tab == null || tab.isOnCloseButton(e.x, e.y)) {
			return;
		}
		setSelectedTab(tab);
		tab.getControl().setFocus();
	}

	private void onMouseUp(@NotNull Event e) {
		if (e.button != 1) {
			return;
		}
		final DockTab tab = findTabAt(e.x, e.y);
		if (tab == null || tab != activeTab || !tab.isOnCloseButton(e.x, e.y)) {
			return;
		}
		final Event close = new Event();
		close.data = tab;
		notifyListeners(SWT.Close, close);
	}

	private void updateHighlight(int x, int y) {
		for (DockTab tab : tabs) {
			tab.setHighlighted(tab.isOnCloseButton(x, y));
		}
	}
}
