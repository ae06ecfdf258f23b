/*
 * Turns mouse gestures on dock tab folders into drag-and-drop moves of tabs. A left press on a tab
 * starts a drag in a folder registered through addTabFolder. Moving past a small threshold finds a
 * DockDropTarget under the pointer and shows it through DropIndicator. The release passes the tab
 * and target to DockManager.dropItem, but only if the gesture lasted within the configured time
 * window. The fields dragTab, dragStart and dropTarget are set in beginDrag, updated while moving,
 * and cleared together in cancelDrag.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockDragHandler {

	private static final @NotNull Logger2 logger = Log.getLogger("dockManager.dnd");

	private static final @NotNull BooleanProperty dndEnabledOption = new DndEnabledOption();
	private static final @NotNull IntegerProperty dndMinTimeOption = new DndMinTimeOption();
	private static final @NotNull IntegerProperty dndMaxTimeOption = new DndMaxTimeOption();

	private final @NotNull DockManager host;
	final @NotNull Composite container;
	private final @NotNull Display display;
	private final @NotNull Listener eventListener;
	private final @NotNull DropIndicator feedback;

	private int cursorMode;
	private @Nullable Point dragStart;
	private long dragStartTime;
	private @Nullable DockTab dragTab;
	/**
	 * Package-visible because DropIndicator reads it to place the frame; it is null while no valid
	 * target is under the pointer.
	 */
	@Nullable
	DockDropTarget dropTarget;

	public DockDragHandler(@NotNull DockManager host) {
		feedback = new DropIndicator(this);
		this.host = host;
		container = host.getRootFolder();
		display = container.getDisplay();

		eventListener = new Listener() {
			@Override
			public void handleEvent(final Event e) {
				switch (e.type) {
					case SWT.MouseDown:
						beginDrag(e);
						break;
					case SWT.MouseUp:
						finishDrag(e);
						break;
					case SWT.MouseMove:
						updateDrag(e);
						break;
					// addTabFolder registers only mouse events, so a KeyDown reaches this listener
					// through the display filter added in beginDrag.
					case SWT.KeyDown:
						cancelDrag();
						break;
					default:
						break;
				}
			}
		};
	}

	public void addTabFolder(@NotNull DockTabFolder folder) {
		folder.addListener(SWT.MouseDown, eventListener);
		folder.addListener(SWT.MouseUp, eventListener);
		folder.addListener(SWT.MouseMove, eventListener);
	}

	public void cancelDrag() {
		// If the container is already disposed, the drag state is left as it is.
		if (dragTab == null || container.isDisposed()) {
			return;
		}

		setCursorMode(SWT.NONE);

		feedback.hide();

		AcceleratorHandler.removeFilter(eventListener, display);

		final DockTabFolder folder = dragTab.getFolder();
		if (!folder.isDisposed()) {
			folder.setCapture(false);
		}
		dragTab = null;
		dragStart = null;
		dropTarget = null;
	}

	private void setCursorMode(int mode) {
		// Skips redundant setCursor calls on every mouse move; SWT.NONE restores the default
		// cursor by passing null.
		if (mode == cursorMode) {
			return;
		}

		cursorMode = mode;
		container.getShell().setCursor(mode != SWT.NONE ? DisplayManager.getSystemCursor(mode) : null);
	}

	private void beginDrag(Event e) {
		// A press that arrives while a drag is active cancels it instead of starting another one.
		if (dragTab != null) {
			cancelDrag();
			return;
		}

		if (!dndEnabledOption.getValueSynchronized()) {
			return;
		}

		if (e.button != 1) {
			return;
		}

		if (host.isMaximized()) {
			return;
		}

		final DockTabFolder widget = (DockTabFolder) e.widget;
		final DockTab tab = widget.findTabAt(e.x, e.y);
		if (tab == null) {
			return;
		}

		dragTab = tab;
		dragStart = new Point(e.x, e.y);
		dragStartTime = System.currentTimeMillis();
		// Capture keeps mouse events coming to this folder after the pointer leaves it, so later
		// coordinates stay relative to this folder.
		widget.setCapture(true);

		AcceleratorHandler.addFilter(eventListener, display);
	}

	private void finishDrag(Event e) {
		if (dragTab == null) {
			return;
		}

		// Copied to locals because cancelDrag clears both fields.
		final DockTab dragTab = this.dragTab;
		final DockDropTarget dropTarget = this.dropTarget;
		cancelDrag();

		final long now = System.currentTimeMillis();
		final long elapsed = now - dragStartTime;
		logger.info("drag and drop time: " + elapsed);
		// A release outside the configured window is ignored; with the default minimum of 750 ms,
		// a release after 300 ms is no drop.
		if (!RangeUtils.isInRange(dndMinTimeOption.getValue(), elapsed, dndMaxTimeOption.getValue())) {
			logger.info("drag and drop aborted because of timing");
			return;
		}

		if (e.button != 1) {
			return;
		}

		if (dropTarget == null) {
			return;
		}

		if (!dropTarget.parent.isDisposed()) {
			host.dropItem(dragTab, dropTarget.parent, dropTarget.tabFolder, dropTarget.direction);
		}
	}

	private void updateDrag(Event e) {
		if (dragTab == null) {
			return;
		}

		// The drag continues only while the left button alone is held.
		if ((e.stateMask & SWT.BUTTON_MASK) != SWT.BUTTON1) {
			return;
		}

		// A threshold: a move from (10,10) to (15,15), about 7.1 pixels, is ignored; once 9 is
		// reached, dragStart is cleared so the check stops.
		if (dragStart != null) {
			final double distance = WidgetUtils.distance(dragStart, new Point(e.x, e.y));
			if (distance < 9) {
				return;
			}
			dragStart = null;
		}

		// Must be assigned before feedback.show, which reads it from this handler.
		dropTarget = findDropTarget(e.x, e.y);

		if (dropTarget != null) {
			setCursorMode(SWT.CURSOR_HAND);
			feedback.show();
		} else {
			setCursorMode(SWT.CURSOR_NO);
			feedback.hide();
		}
	}

	private @Nullable DockDropTarget findDropTarget(int x, int y) {
		if (dragTab == null) {
			return null;
		}

		final DockTabFolder activeFolder = dragTab.getFolder();
		if (activeFolder.isDisposed()) {
			return null;
		}

		// Event coordinates are relative to the drag tab's folder, which holds the capture.
		final Point p = display.map(activeFolder, host.getRootFolder(), x, y);
		final Control ctl = WidgetUtils.findControlAt(host.getRootFolder(), p.x, p.y);
		final DockTabFolder folder = findTabFolder(ctl);
		if (folder == null) {
			return null;
		}

		if (folder.getParent() instanceof SashPane) {
			final SashPane parent = (SashPane) folder.getParent();
			final Point pp = display.map(activeFolder, folder, x, y);
			final Point s = folder.getSize();
			// An outer third on either axis means splitting the folder; the middle on both axes
			// means adding to it.
			final int horDir = getDropZone(pp.x, s.x);
			final int verDir = getDropZone(pp.y, s.y);

			if (horDir != 0 || verDir != 0) {
				int dir = 0;
				int align = 0;
				final int left = pp.x;
				final int top = pp.y;
				final int right = s.x - pp.x;
				final int bottom = s.y - pp.y;

				/* determine the desired drop location */
				if (horDir < 0) {
					// A side zone wins unless a top or bottom zone is nearer; in a 300x300 folder,
					// (20,10) has top 10 < left 20, so the drop goes above.
					align = SWT.HORIZONTAL;
					dir = -1;
					if (verDir < 0 && top < left) {
						align = SWT.VERTICAL;
					} else if (verDir > 0 && bottom < left) {
						dir = 1;
						align = SWT.VERTICAL;
					}
				} else if (horDir > 0) {
					align = SWT.HORIZONTAL;
					dir = 1;
					if (verDir < 0 && top < right) {
						dir = -1;
						align = SWT.VERTICAL;
					} else if (verDir > 0 && bottom < right) {
						align = SWT.VERTICAL;
					}
				} else {
					align = SWT.VERTICAL;
					dir = verDir < 0 ? -1 : 1;
				}

				if (isDropAllowed(folder, parent, dir, align)) {
					if (align == SWT.VERTICAL) {
						// Doubled only after isDropAllowed, which uses dir as a ±1 index step; the
						// result encodes -1 left, 1 right, -2 top, 2 bottom.
						dir *= 2;
					}
					return new DockDropTarget(parent, folder, dir);
				} else {
					return null;
				}
			}

			final DockTab lastTab = folder.getTab(folder.getTabCount() - 1);
			// Dropping onto the middle of its own folder, where the tab is already last, yields no
			// target.
			if (dragTab == lastTab) {
				return null;
			}

			return new DockDropTarget(folder);
		}

		return null;
	}

	/**
	 * determines if the drop zone is either left (-1), right (1), center (0) so this should determine the
	 * docking location
	 */
	private int getDropZone(int pos, int len) {
		// For len 300, seg is 100: below 100 gives -1, above 200 gives 1, and the rest gives 0.
		final int seg = len / 3;
		if (pos < seg) {
			return -1;
		}
		if (pos > len - seg) {
			return 1;
		}
		return 0;
	}

	private boolean isDropAllowed(@NotNull DockTabFolder folder, @NotNull SashPane parent, int dir, int align) {
		if (folder.getTabCount() == 1 && folder.getTab(0) == dragTab) {
			return false;
		}

		// When the sash runs along the drop alignment, a neighbour at i + dir that holds only the
		// dragged tab also blocks the drop.
		if (parent.getOrientation() == align) {
			final List<Control> w = parent.getControls(true);
			final int i = w.indexOf(folder);
			Assertions.assertTrue(i >= 0);
			final int j = i + dir;
			if (j >= 0 && j < w.size()) {
				final Control c = w.get(j);
				if (c instanceof DockTabFolder) {
					final DockTabFolder tabFolder = (DockTabFolder) c;
					if (tabFolder.getTabCount() == 1 && tabFolder.getTab(0) == dragTab) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * find the innermost tab folder containing the given control, as long as it lies within the container
	 */
	private @Nullable DockTabFolder findTabFolder(Control ctl) {
		DockTabFolder folder = null;
		// Keeps the first tab folder met while walking up, but returns it only if the walk reaches
		// container before a Shell.
		while (ctl != null && !(ctl instanceof Shell)) {
			if (folder == null && ctl instanceof DockTabFolder) {
				folder = (DockTabFolder) ctl;
			}
			if (ctl == container) {
				return folder;
			}
			ctl = ctl.getParent();
		}

		return null;
	}
}
