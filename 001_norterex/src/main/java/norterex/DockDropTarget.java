/*
 * Describes where a dragged tab goes: beside tabFolder inside a SashPane, or into the folder
 * itself with direction 0 and no tabFolder.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DockDropTarget {

	final @NotNull Composite parent;
	final @Nullable DockTabFolder tabFolder;
	/**
	 * Values ±1 mean left or right, ±2 mean top or bottom.
	 */
	final int direction;

	protected DockDropTarget(@NotNull SashPane parent, @NotNull DockTabFolder tabFolder, int direction) {
		Assertions.assertTrue(direction != 0);
		Assertions.assertTrue(Math.abs(direction) < 3);

		this.parent = parent;
		this.tabFolder = tabFolder;
		this.direction = direction;
	}

	protected DockDropTarget(@NotNull DockTabFolder folder) {
		parent = folder;
		tabFolder = null;
		direction = 0;
	}
}
