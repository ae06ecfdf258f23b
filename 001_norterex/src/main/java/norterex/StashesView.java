/*
 * Shows a repository's stashes in a list panel and keeps the items and their selection current
 * after refreshes. With a null parent no panel is created, and every public instance method then
 * does nothing or returns an empty result. onRefreshed reloads only when save is true. It takes
 * the items from the model's remote-state snapshot, sorts them newest first and then decides which
 * ones stay selected.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashesView {

	/**
	 * Negating the timestamp makes the ascending comparator put the newest node first; for
	 * example, times 100 and 200 give keys -100 and -200, so 200 sorts first.
	 */
	private static final Comparator<RefDescriptorItem> BY_COUNT_DESC = Comparator.comparingLong(ref -> -RefTreePanel.timeOf(ref.getNode()));
	@NotNull
	public static List<RefDescriptorItem> sortByCount(Set<RefDescriptorItem> refs) {
		return CollectionUtils.sortedCopy(refs, BY_COUNT_DESC);
	}

	private final ListPanel listView;

	public StashesView(@Nullable final Composite parent, @NotNull final AppContext context) {
		DateFormatFactory dateFormatFactory = context.getDisplayContext();

		if (parent != null) {
			listView = new ListPanel(new StashRenderer(this, "", dateFormatFactory), parent);
			listView.setLabelSupplier(() -> "This repository has\nno stashes yet.");
			new StashLabelProvider(this, "stashes", listView.getTreeView(), dateFormatFactory).install();
		} else {
			listView = null;
		}
	}

	@Nullable
	public Control getControl() {
		return listView != null ? listView.getRootControl() : null;
	}

	public void refresh() {
		if (listView == null) {
			return;
		}
		listView.dispose();
	}

	public void setFilter(@NotNull final Action filterMethod) {
		if (listView == null) {
			return;
		}
		listView.setRootNode(filterMethod);
	}

	public void setViewOptions(@NotNull final MenuFiller viewFiller) {
		if (listView == null) {
			return;
		}
		listView.setFilter(viewFiller);
	}

	public void setOnUpdate(final Runnable runnable) {
		if (listView == null) {
			return;
		}
		listView.addChangeListener(runnable);
	}

	public void setSelectedStashes(final RefSelection refs) {
		if (listView == null) {
			return;
		}
		// Only the first ref of the selection is handed to the panel.
		listView.setInput(refs.getFirst());
	}

	@NotNull
	public RefSelection getSelectedStashes() {
		if (listView == null) {
			return RefSelection.EMPTY;
		}
		final List<RefDescriptorItem> selection = listView.getSelectedItems();
		// An empty panel selection maps to the shared EMPTY instance.
		return selection.size()> 0
			? new RefSelection(selection)
			: RefSelection.EMPTY;
	}

	void onRefreshed(@NotNull RepositoryModel repo, boolean save) {
		if (listView == null) {
			return;
		}

		if (save) {
			updateStashes(repo);
		}
	}

	private void updateStashes(@NotNull RepositoryModel repo) {
		final RefSnapshot remoteState = repo.getRemoteState();
		// Without a snapshot the selection is cleared, but the items are left as they were.
		if (remoteState == null) {
			listView.clearSelection();
			return;
		}
		// get references to former data
		final List<RefDescriptorItem> before = listView.getItems();
		final List<RefDescriptorItem> selection = listView.getSelectedItems();
		// calculate new source data
		final List<RefDescriptorItem> after = sortByCount(remoteState.getBranchItems());
		// calculate selection of new data
		Set<RefDescriptorItem> newSelection;
		// A longer list means a stash was added, so the first item, the newest by the sort, is
		// selected; for example, 2 items before and 3 after select the first. Otherwise the former
		// selection is carried over by matching items on the hex string of their target.
		if (after.size() > before.size()) {
			// select the first stash if a stash is added
			newSelection = Set.of(after.getFirst());
		} else {
			// otherwise try to mimic former selection
			newSelection = Selections.selectMatching(before, new HashSet<>(selection), after, false, item -> item.getTarget().toHexString());
			// if empty, select first item if list was empty before
			if (newSelection.isEmpty() && after.size() > 0 && before.isEmpty()) {
				newSelection = Set.of(after.getFirst());
			}
		}
		// update data and selection
		listView.updateItems(after, newSelection);
	}

}
