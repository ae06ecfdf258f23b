package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A small message shown over a control for a few seconds, e.g. "Nothing found". It goes away when
 * its time is up, on the next mouse click or key press, or when the control is disposed. Showing
 * another message replaces the current one. SWT thread only.
 */
public final class TinyPopup {

	private static final int DEFAULT_SECONDS = 3;

	private final boolean enabled;

	@Nullable
	private Shell shell;
	@Nullable
	private Listener closeFilter;
	@Nullable
	private Control owner;
	@Nullable
	private Listener ownerDisposeListener;

	public TinyPopup() {
		this(true);
	}

	/**
	 * @param enabled false for a popup that never shows anything
	 */
	public TinyPopup(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param clickable whether a click on the message runs the action; otherwise the action does
	 *                  not run
	 */
	public void show(@NotNull String text, @NotNull PopupPlacement placement, boolean clickable, @NotNull Control control, @NotNull Runnable action) {
		// A non-clickable popup gets no action, so a click on it only closes it.
		open(text, placement, control, DEFAULT_SECONDS, null, null, clickable ? action : null);
	}

	public void showSuccess(@NotNull String text, int seconds, @NotNull PopupPlacement placement, @NotNull Control control) {
		Display display = control.getDisplay();
		open(text, placement, control, seconds,
		     color("tinyPopup.success.background", Colors.gray(0xf0), display),
		     color("tinyPopup.success.foreground", Colors.DARK_GREEN, display),
		     null);
	}

	public void showFailure(@NotNull String text, int seconds, @NotNull PopupPlacement placement, @NotNull Control control) {
		Display display = control.getDisplay();
		open(text, placement, control, seconds,
		     color("tinyPopup.failure.background", Colors.PALE_ORANGE, display),
		     color("tinyPopup.failure.foreground", Colors.DARK_RED, display),
		     null);
	}

	public boolean isShowing() {
		return shell != null && !shell.isDisposed();
	}

	public void hide() {
		// The shell field is cleared first, so filters and timers belonging to this popup see a
		// different shell and do nothing.
		Shell current = shell;
		shell = null;
		if (closeFilter != null && current != null && !current.isDisposed()) {
			current.getDisplay().removeFilter(SWT.MouseDown, closeFilter);
			current.getDisplay().removeFilter(SWT.KeyDown, closeFilter);
		}
		closeFilter = null;
		// Listeners can be removed only from an owner that is still alive.
		if (owner != null && !owner.isDisposed()) {
			owner.removeListener(SWT.Dispose, ownerDisposeListener);
		}
		owner = null;
		ownerDisposeListener = null;
		if (current != null && !current.isDisposed()) {
			current.dispose();
		}
	}

	private void open(@NotNull String text, @NotNull PopupPlacement placement, @NotNull Control control, int seconds,
	                  @Nullable Color background, @Nullable Color foreground, @Nullable Runnable onClick) {
		DisplayManager.checkSwtThread();
		// Any current popup is closed first, even if nothing new is shown because the popup is
		// disabled or the control is disposed.
		hide();
		if (!enabled || control.isDisposed()) {
			return;
		}

		final Display display = control.getDisplay();
		// NO_FOCUS keeps keyboard focus on the control, so the key press that closes the popup
		// still reaches the application.
		final Shell popup = new Shell(control.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 8;
		layout.marginHeight = 4;
		popup.setLayout(layout);
		popup.setBackground(background != null ? background : display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		// INHERIT_FORCE makes the label take the popup's background.
		popup.setBackgroundMode(SWT.INHERIT_FORCE);

		Label label = new Label(popup, SWT.NONE);
		label.setText(text);
		label.setForeground(foreground != null ? foreground : display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		if (onClick != null) {
			label.setCursor(display.getSystemCursor(SWT.CURSOR_HAND));
		}

		// Packing comes before placing, because locate needs the final size.
		popup.pack();
		popup.setLocation(locate(popup.getSize(), placement, control));

		shell = popup;
		Listener filter = (Event event) -> {
			// A filter that outlives its popup ignores events.
			if (shell != popup) {
				return;
			}
			// Any mouse-down or key press closes the popup. Only a mouse-down on the popup or its
			// label runs the action.
			boolean onPopup = event.widget == label || event.widget == popup;
			// The popup is hidden before the action runs, so an action that shows a new popup
			// keeps it.
			hide();
			if (onPopup && onClick != null && event.type == SWT.MouseDown) {
				onClick.run();
			}
		};
		closeFilter = filter;
		display.addFilter(SWT.MouseDown, filter);
		display.addFilter(SWT.KeyDown, filter);
		owner = control;
		// Disposing the owner control closes the popup.
		ownerDisposeListener = event -> hide();
		control.addListener(SWT.Dispose, ownerDisposeListener);

		popup.setVisible(true);
		// Shown for at least one second, e.g. seconds 0 gives 1000 ms. The check keeps an older
		// timer from closing a newer popup.
		display.timerExec(Math.max(seconds, 1) * 1000, () -> {
			if (shell == popup) {
				hide();
			}
		});
	}

	@NotNull
	private static Point locate(@NotNull Point size, @NotNull PopupPlacement placement, @NotNull Control control) {
		if (placement == PopupPlacement.CURSOR) {
			Point cursor = control.getDisplay().getCursorLocation();
			// Placed 20 pixels below the pointer.
			return new Point(cursor.x, cursor.y + 20);
		}

		Rectangle area = control.getBounds();
		// A shell's bounds are in display coordinates already, a child's in those of its parent.
		Point origin = control instanceof Shell || control.getParent() == null
		               ? new Point(area.x, area.y)
		               : control.getParent().toDisplay(area.x, area.y);
		// Centred horizontally: a width of 400 and a popup width of 100 give origin.x + 150.
		int x = origin.x + (area.width - size.x) / 2;
		int centerY;
		switch (placement) {
			case TOP_HALF:
				// For a height of 400 the vertical centre is 100 for TOP_HALF, 300 for BOTTOM_HALF
				// and 200 otherwise.
				centerY = area.height / 4;
				break;
			case BOTTOM_HALF:
				centerY = area.height * 3 / 4;
				break;
			default:
				centerY = area.height / 2;
				break;
		}
		// The popup's middle is placed on that vertical centre.
		return new Point(x, origin.y + centerY - size.y / 2);
	}

	@NotNull
	private static Color color(@NotNull String key, @NotNull Color fallback, @NotNull Display display) {
		Color color = ThemeUtils.findColor(key, display);
		return color != null ? color : fallback;
	}
}
