/*
 * Root of the output tree, holding OperationEntry children and a clean action whose state is
 * refreshed after each change. Clearing picks entries by start time and removes them between the
 * view's beginUpdate and endUpdate, so setView must come before any clearing.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OutputRoot extends OutputNode {
	public OutputRoot() {
		cleanAction.refreshState();
	}

	@Override
	@Nullable
	public PaintableImage getImage() {
		return null;
	}

	@Override
	public void render(@NotNull StyledTextSink sink) {
		// the root itself renders no text
	}

	public Action getCleanAction() {
		return cleanAction;
	}

	public void clearAll() {
		// A cutoff of 0 skips the age test, so every entry with a start time is removed.
		clearOlderThan(0);
	}

	public void clearOld() {
		clearOlderThan(autoCleanAgeMillis);
	}

	public void clearEntry(OperationEntry entry) {
		insertChild(0, entry);
		cleanAction.refreshState();
	}

	public void refreshClean() {
		cleanAction.refreshState();
	}

	public void setView(TreeDialogView view) {
		this.view = view;
	}

	private void clearOlderThan(long cleanAfter) {
		// Checks it is on the SWT thread before the view is touched.
		DisplayManager.checkSwtThread();

		view.beginUpdate();
		try {
			List<OperationEntry> expired = selectExpired(cleanAfter);
			for (OperationEntry entry : expired) {
				removeChild(entry);
			}
		} finally {
			view.endUpdate();
		}

		cleanAction.refreshState();
	}

	final List selectExpired(long cleanAfter) {
		List list = getChildren();
		List<OperationEntry> selected = new ArrayList<>(list.size());

		long now = System.currentTimeMillis();
		for (Object aList : list) {
			OperationEntry entry = (OperationEntry) aList;
			long creationMoment = entry.getStartTime();
			// A start time of 0 keeps the entry whatever the cutoff.
			if (creationMoment == 0) continue;
			// With cutoff 3,600,000 ms, an entry started 10 minutes ago stays and one started 2
			// hours ago goes.
			if (cleanAfter > 0 && now - creationMoment < cleanAfter) continue;
			selected.add(entry);
		}

		return selected;
	}

	/**
	 * Minutes from AutoCleanAgeProp times 60000, read once at class load; the default 60 gives
	 * 3,600,000 ms.
	 */
	private static final long autoCleanAgeMillis = 60000L * new AutoCleanAgeProp().getValue();
	private final Action cleanAction = new CleanOutputAction(this);
	private TreeDialogView view;
}
