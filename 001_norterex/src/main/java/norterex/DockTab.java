/*
 * Holds one tab of a DockTabFolder: its titles, its content control, an optional extra control,
 * and the geometry used to paint and hit-test it. measure must run before layout, because layout
 * reads the sizes that measure computes. paint and the hit tests then use the position and widths
 * that layout stored. A width of 0 hides the tab, and a negative width marks an insertion
 * indicator.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DockTab {

	final @NotNull Control tabControl;
	private final @Nullable Control extraControl;

	private final boolean truncateLeft;
	private final boolean hasCloseButton;

	/**
	 * Fixed at construction and used for the minimum text width; setTitle changes only
	 * displayTitle.
	 */
	private final @Nullable String title;
	private @Nullable String displayTitle;
	@NotNull Point primarySize;
	@NotNull Point textSize;
	@NotNull Point secondarySize;

	private int textWidth;
	private int contentWidth;
	private int x;
	private int closeWidth;
	private int width;

	private boolean highlighted;

	final @NotNull DockTabFolder folder;

	DockTab(DockTabFolder folder, String title, Control tabControl, Control extraControl, boolean truncateLeft, boolean hasCloseButton) {
		this.folder = folder;
		primarySize = new Point(0, 0);
		textSize = new Point(0, 0);
		secondarySize = new Point(0, 0);

		this.tabControl = tabControl;
		this.title = title;
		this.displayTitle = title;
		this.extraControl = extraControl;
		this.truncateLeft = truncateLeft;
		this.hasCloseButton = hasCloseButton;
	}

	@Override
	public String toString() {
		return ObjectUtils.orElse(displayTitle, title);
	}

	public String getTitle() {
		return displayTitle;
	}

	public void setTitle(String title2) {
		displayTitle = title2;
		folder.refresh();
	}

	public @NotNull DockTabFolder getFolder() {
		return folder;
	}

	public @NotNull Control getControl() {
		return tabControl;
	}

	void setControlsVisible(boolean visible) {
		tabControl.setVisible(visible);
		if (extraControl != null) {
			extraControl.setVisible(visible);
		}
	}

	final Control[] getControls() {
		return extraControl != null ? new Control[] { extraControl, tabControl } : new Control[] { tabControl };
	}

	void measure(GC gc) {
		primarySize = Sizes.computeSize(tabControl);
		secondarySize = extraControl != null ? Sizes.computeSize(extraControl) : new Point(0, 0);

		textSize = gc.stringExtent(truncateTitle(title));
		// Width from the original title plus padding on both sides; the height is scaled by 3/2,
		// so 12 becomes 18.
		textSize.x += 2 * folder.padding;
		textSize.y = textSize.y * 3 / 2;

		// Width wanted for the current display title; it bounds contentWidth in layout.
		textWidth = gc.stringExtent(truncateTitle(displayTitle)).x + 2 * folder.padding;
	}

	private String truncateTitle(final String s) {
		return Localization.translateRequired(s, ComponentKind.tab, folder);
	}

	final void layout(int x, int width) {
		this.x = x;
		this.width = width;

		closeWidth = 0;
		contentWidth = textSize.x;
		// Only the active tab reserves a close button and places the extra control; other tabs
		// keep the measured title width.
		if (folder.activeTab == this) {
			if (hasCloseButton && width >= textSize.x + folder.closeButtonSize + secondarySize.x) {
				closeWidth = folder.closeButtonSize + folder.padding;
			}

			contentWidth = RangeUtils.clamp(textSize.x, width - closeWidth - 1, textWidth);

			if (extraControl != null) {
				// Without truncateLeft, the extra control takes all space after title and close
				// button: x 100, width 200, text 60, close 20 give right 120 at x 179, leaving 60.
				final int right = truncateLeft ? secondarySize.x : width - textSize.x - closeWidth;
				Sizes.setBounds(x + width - right - 1, 1, right, folder.tabHeight - 1, extraControl);
				contentWidth = RangeUtils.clamp(textSize.x, width - right - closeWidth, textWidth);
			}
		}
	}

	final void paint(GC gc, int width, int idx, int first, int textHeight) {
		// Zero width means the tab is not shown.
		if (this.width == 0) {
			return;
		}

		final int textY = (folder.tabHeight - textHeight) / 2;

		/* insertion point indicator */
		if (this.width < 0) {
			// A negative width marks an insertion point, drawn as '<' before first or '>' after
			// it, centred in the absolute width.
			if (idx < first || idx > first + 1 || DockTabFolder.drawStyle != 0) {
				DockTabFolder.drawVerticalLine(x, 0, folder.tabHeight, gc);
			}

			final String str = idx < first ? "<" : ">";
			int delta = gc.stringExtent(str).x;
			delta = (Math.abs(this.width) - delta) / 2;
			gc.drawString(str, x + delta, textY, true);
			return;
		}

		/* active tab handling */
		if (idx == first) {
			// The tab at index first gets the look chosen by drawStyle 0 to 3; the finally block
			// restores the foreground whichever style ran.
			final Color old = gc.getForeground();
			try {
				if (DockTabFolder.drawStyle == 0) {
					if (folder.backgroundColor != null) {
						gc.setBackground(folder.backgroundColor);
						gc.fillRectangle(x, 0, this.width, folder.tabHeight);
					}
				} else if (DockTabFolder.drawStyle == 3) {
					final String bcKey = WidgetUtils.selectionBackgroundKey(folder.active);
					Color selectBackground = ThemeUtils.findColor(bcKey, folder.getDisplay());
					if (selectBackground != null) {
						gc.setBackground(selectBackground);
						gc.fillRectangle(x, 0, contentWidth + closeWidth, folder.tabHeight);
					}
				}

				if (closeWidth > 0) {
					if (!highlighted) {
						// Unless highlighted, the close cross uses a colour blended from
						// background and foreground with factor 0.15.
						RGB color = DisplayManager.blendColors(gc.getBackground(), gc.getForeground(), 0.15);
						gc.setForeground(new Color(color));
					}
					int left = x + contentWidth;
					int right = left + folder.closeButtonSize;
					final int top = (folder.tabHeight - folder.closeButtonSize) / 2;
					final int bottom = top + folder.closeButtonSize;
					final int thickness = gc.getLineWidth();
					try {
						gc.setLineWidth(2);
						gc.drawLine(left, top, right, bottom);
						gc.drawLine(left, bottom, right, top);
					} finally {
						gc.setLineWidth(thickness);
					}
				}

				if (DockTabFolder.drawStyle == 0) {
					if (folder.accentColor != null) {
						gc.setForeground(folder.accentColor);
						// Outlines the tab and extends the baseline from 0 to its left edge and
						// from its right edge to the folder width, leaving the bottom under the
						// tab open.
						DockTabFolder.drawHorizontalLine(0, x, folder.tabHeight, gc);
						DockTabFolder.drawVerticalLine(x, 0, folder.tabHeight, gc);
						DockTabFolder.drawVerticalLine(x + this.width - 1, 0, folder.tabHeight, gc);
						DockTabFolder.drawHorizontalLine(x, x + this.width - 1, 0, gc);
						DockTabFolder.drawHorizontalLine(x + this.width, width, folder.tabHeight, gc);
					}
				} else if (DockTabFolder.drawStyle == 1) {
					if (idx > 0) {
						gc.setForeground(old);
						DockTabFolder.drawVerticalLine(x, 0, folder.tabHeight, gc);
					}
				} else if (DockTabFolder.drawStyle == 2) {
					if (folder.accentColor != null) {
						gc.setBackground(folder.accentColor);
						gc.fillRectangle(x, 0, contentWidth + closeWidth, 2 * WidgetUtils.getDpiFactorOf(tabControl));
					}
					if (idx > 0) {
						gc.setForeground(old);
						DockTabFolder.drawVerticalLine(x, 0, folder.tabHeight, gc);
					}
				}
			} finally {
				gc.setForeground(old);
			}
		} else if (idx > 0) {
			// In style 0 the tab right after first gets no left separator, since it sits next to
			// the first tab's outline.
			if (idx < first || idx > first + 1 || DockTabFolder.drawStyle != 0) {
				DockTabFolder.drawVerticalLine(x, 0, folder.tabHeight, gc);
			}
		}

		/* tab title */
		String s = truncateTitle(title);
		// The display title is drawn only for a left-truncating tab wider than its minimum, elided
		// when narrower than textWidth.
		if (contentWidth > textSize.x && truncateLeft) {
			s = truncateTitle(displayTitle);
			if (contentWidth < textWidth) {
				s = DockTabFolder.titleTruncator.elide(s, contentWidth, gc);
			}
		}

		gc.drawString(s, x + folder.padding, textY, true);
	}

	final boolean containsPoint(int x, int y) {
		// Math.abs lets indicator tabs with negative width be hit as well.
		return RangeUtils.isInRange(this.x, x, this.x + Math.abs(width) - 1) && RangeUtils.isInRange(0, y, folder.tabHeight);
	}

	final boolean isOnCloseButton(int x, int y) {
		return RangeUtils.isInRange(0, x - (this.x + contentWidth), closeWidth) && RangeUtils.isInRange(0, y, folder.tabHeight);
	}

	/**
	 * Returns whether the state changed, and redraws the folder only then.
	 */
	final boolean setHighlighted(boolean highlighted) {
		if (highlighted == this.highlighted) {
			return false;
		}

		this.highlighted = highlighted;
		folder.redraw();

		return true;
	}
}
