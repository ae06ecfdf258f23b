/*
 * Shows a compare view driven by the files view. accept wraps each CommitFilesState's items in a
 * ChangeSelection, and setSelection then scrolls to that selection's first entry or clears the
 * diff. The base class's Object-typed hooks cast each entry to BaseCommitNode and forward it to
 * typed helpers. Those helpers read the node's repository paths and revision, and build a
 * RevisionComparisonSource for the detail pane.
 */
package norterex;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compare view that shows the first entry of a {@link ChangeSelection}.
 */
public final class ChangeCompareView extends AbstractCompareView implements Consumer<CommitFilesState> {

	/**
	 * Files view used to look up entries by index. It stays null until setCompareState runs, so
	 * getEntryAt must not be called before then.
	 */
	private CommitFilesView compareState;

	public ChangeCompareView(
			@NotNull ComparePreferences gopts,
			@NotNull RepositoryClientFactory clientFactory,
			@NotNull DocumentFactory documentFactory,
			@NotNull CompareExecutorContext executorContext,
			TaskQueue taskQueue,
			@NotNull ShellScope rootHandler,
			FontProvider fontProvider,
			@NotNull UsageStats usageStats,
			Preferences preferences,
			@NotNull CompareContext compareContext,
			@NotNull DateFormatFactory dateFormatFactory,
			ShellBinding shellBinding,
			ChangeRegistry api,
			Composite composite) {
		super(
				gopts,
				clientFactory,
				documentFactory,
				executorContext,
				taskQueue,
				rootHandler,
				fontProvider,
				usageStats,
				preferences,
				compareContext,
				false,
				dateFormatFactory,
				shellBinding,
				api,
				composite
		);
	}

	@NotNull
	protected FsPath getRepoPath(@NotNull BaseCommitNode node) {
		FsPath path = node.getRevision();
		return path;
	}

	@NotNull
	protected RepoPaths getTreeData(@NotNull BaseCommitNode node) {
		RepoPaths repo = node.getRepo();
		return repo;
	}

	protected void showEntry(@NotNull BaseCommitNode node, @NotNull RevisionComparisonSource source) {
	}

	@Override
	protected boolean matches(TaskContext side) {
		BaseCommitNode node = (BaseCommitNode) getCurrentNode();
		// The shown node matches a task side only when its revision equals that side's ref name.
		// While nothing is shown, no side matches.
		return (node != null) && node.getRevision().equals(side.getRefName());
	}

	@Override
	@Nullable
	protected BaseCommitNode getEntryAt(int index) {
		return this.compareState.getFileAt(index);
	}

	@NotNull
	protected CommitSource createSource(@NotNull BaseCommitNode node) {
		// Each call builds a new source bound to this node and to the view's date format factory.
		return new RevisionComparisonSource(node, this.dateFormatFactory);
	}

	protected boolean canShowEntry(@NotNull BaseCommitNode node) {
		// Because this returns false, isEditable reports every entry as not editable.
		return false;
	}

	@Override
	protected void rebuild() {
		// ignore
	}

	public void setCompareState(CommitFilesView rcmState) {
		this.compareState = rcmState;
	}

	/**
	 * Follows the files view: its selected files become the selection shown here.
	 */
	@Override
	public void accept(@NotNull CommitFilesState state) {
		setSelection(new ChangeSelection(state.getItems(), false));
	}

	/**
	 * Shows only the first entry in the selection, unless it is already shown.
	 */
	public void setSelection(@NotNull ChangeSelection selection) {
		BaseCommitNode current = (BaseCommitNode) getCurrentNode();
		BaseCommitNode first = selection.getFirst();
		// Nothing changes when the shown node and the new first entry share repository location,
		// revision and info. A null on either side goes through the same null-tolerant
		// comparisons.
		if ((FilePath.isSameLocation(current != null ? current.getRepo() : null, first != null ? first.getRepo() : null)
				&& Objects.equals(current != null ? current.getRevision() : null, first != null ? first.getRevision() : null)
				&& Objects.equals(current != null ? current.getInfo() : null, first != null ? first.getInfo() : null))) {
			return;
		}
		// An empty first entry clears the diff. Otherwise the entry is shown, scrolled to its
		// first change.
		if (first == null) {
			clearDiff();
		} else {
			scrollTo(first, ScrollTarget.TO_FIRST_CHANGE);
		}
	}

	@Override
	protected boolean isEditable(@NotNull Object entry) {
		return canShowEntry((BaseCommitNode) entry);
	}

	/**
	 * These bridge overrides cast the untyped entry to BaseCommitNode; any other type throws
	 * ClassCastException.
	 */
	@Override
	protected void showDetails(@NotNull Object entry, @NotNull CommitSource source) {
		showEntry((BaseCommitNode) entry, (RevisionComparisonSource) source);
	}

	@NotNull
	@Override
	protected CommitSource createDetail(@NotNull Object entry) {
		return createSource((BaseCommitNode) entry);
	}

	@NotNull
	@Override
	protected RepoPaths getRowKey(@NotNull Object entry) {
		return getTreeData((BaseCommitNode) entry);
	}

	@NotNull
	@Override
	protected FsPath getRevision(@NotNull Object entry) {
		return getRepoPath((BaseCommitNode) entry);
	}

}
