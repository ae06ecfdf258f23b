/*
 * Shows the current drop target as a half-transparent dark-gray frame, 2 pixels wide, in a
 * trimless on-top shell. show creates the shell lazily and hide disposes it. The dispose listener
 * frees the clip region and clears the field, so the next show builds a fresh shell.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DropIndicator {

	private @Nullable Shell feedbackShell;
	private @Nullable Region clipRegion;
	final @NotNull DockDragHandler controller;

	DropIndicator(DockDragHandler handler) {
		controller = handler;
	}

	protected void hide() {
		if (feedbackShell != null) {
			feedbackShell.dispose();
		}
	}

	protected void show() {
		if (feedbackShell == null) {
			feedbackShell = new Shell(controller.container.getShell(), SWT.NO_TRIM | SWT.ON_TOP);
			ShellKeys.register("dockmanager-dnd", feedbackShell);
			feedbackShell.addListener(SWT.Dispose, e -> {
				if (clipRegion != null) {
					clipRegion.dispose();
					clipRegion = null;
				}
				feedbackShell = null;
			});
		}

		Rectangle r;

		// Expects controller.dropTarget to be set; direction 0 frames the whole folder, otherwise
		// a third of the neighbour folder, e.g. -2 keeps the top third.
		if (controller.dropTarget.direction == 0) {
			r = getBoundsOnScreen(controller.dropTarget.parent);
		} else {
			r = getBoundsOnScreen(controller.dropTarget.tabFolder);
			final int w = r.width / 3;
			final int h = r.height / 3;

			switch (controller.dropTarget.direction) {
				case -2:
					r.height = h;
					break;
				case -1:
					r.width = w;
					break;
				case 1:
					r.x = r.x + r.width - w;
					r.width = w;
					break;
				case 2:
					r.y = r.y + r.height - h;
					r.height = h;
					break;
				default:
					break;
			}
		}

		// only a frame of 2 pixels around the target area is shown
		feedbackShell.setLocation(r.x, r.y);
		// The new region is installed before the old one is disposed, so the shell never holds a
		// disposed region.
		final Region old = clipRegion;
		clipRegion = new Region();
		clipRegion.add(0, 0, r.width, r.height);
		clipRegion.subtract(2, 2, r.width - 4, r.height - 4);
		feedbackShell.setRegion(clipRegion);
		if (old != null) {
			old.dispose();
		}

		feedbackShell.setAlpha(128);
		feedbackShell.setBackground(feedbackShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		feedbackShell.setVisible(true);
	}

	private @NotNull Rectangle getBoundsOnScreen(@NotNull Control ctl) {
		// Maps the bounds from parent coordinates to display coordinates.
		return ctl.getDisplay().map(ctl.getParent(), null, ctl.getBounds());
	}
}
