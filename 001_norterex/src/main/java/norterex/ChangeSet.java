package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The file changes an operation works on, like the files to commit or to stage, each with its
 * index and working tree status.
 */
public final class ChangeSet {
	public static final ChangeSet EMPTY = new ChangeSet(Collections.emptyList());

	@NotNull
	private final List<ChangeEntry> changes;

	@NotNull
	public static ChangeSet of(@NotNull List<ChangeEntry> changes) {
		return new ChangeSet(changes);
	}

	/**
	 * The changes of those entries that the matcher accepts.
	 */
	@NotNull
	public static ChangeSet fromDiff(@NotNull EntryCollection entries, @NotNull ChangeMatcher matcher) {
		final List<ChangeEntry> changes = new ArrayList<>();
		for (DetailedEntry entry : (Collection<DetailedEntry>) entries.getEntries()) {
			final IndexStatus indexStatus = entry.getKeyRef();
			final WorkTreeFileStatus workTreeStatus = entry.getNameRef();
			final WorkingTreeStatus detail = entry.getStatus();
			if (matcher.doesMatch(indexStatus, workTreeStatus, detail)) {
				final Target previous = entry.getLink();
				// As with EntryCollector, content is computed unless an added file with a previous
				// target meets a matcher that needs file content.
				final boolean computeContent = previous == null || indexStatus != IndexStatus.ADDED || !matcher.needsFileContent();
				changes.add(new ChangeEntry(new ChangedEvent(entry.getRepository(), entry.getPath2()), indexStatus, workTreeStatus, detail, previous, computeContent));
			}
		}
		return new ChangeSet(changes);
	}

	/**
	 * Leaves out untracked files unless includeUntracked is set, and missing files unless
	 * includeMissing is set.
	 */
	@NotNull
	public static ChangeSet filter(@NotNull ChangeSet changes, boolean includeUntracked, boolean includeMissing) {
		final List<ChangeEntry> filtered = new ArrayList<>();
		for (ChangeEntry change : changes.changes) {
			final WorkTreeFileStatus workTreeStatus = change.getWorkingTreeStatus();
			final boolean missing = workTreeStatus == WorkTreeFileStatus.MISSING || change.getStatusDetail() == WorkingTreeStatus.MISSING;
			if (workTreeStatus == WorkTreeFileStatus.UNTRACKED ? includeUntracked : !missing || includeMissing) {
				filtered.add(change);
			}
		}
		return new ChangeSet(filtered);
	}

	/**
	 * The changes that are staged already.
	 */
	@NotNull
	public static ChangeSet forStaging(@NotNull ChangeSet changes) {
		final List<ChangeEntry> staged = new ArrayList<>();
		for (ChangeEntry change : changes.changes) {
			if (IndexStatus.isChanged(change.getIndexStatus())) {
				staged.add(change);
			}
		}
		return new ChangeSet(staged);
	}

	private ChangeSet(@NotNull List<ChangeEntry> changes) {
		this.changes = Collections.unmodifiableList(new ArrayList<>(changes));
	}

	@NotNull
	public List<ChangeEntry> getChanges() {
		return changes;
	}

	/**
	 * The changed files, one entry per file.
	 */
	@NotNull
	public SelectionInfo toFileList() {
		final SelectionInfo files = new SelectionInfo();
		for (ChangeEntry change : changes) {
			files.add(change.getEntry());
		}
		return files;
	}

	public boolean isEmpty() {
		return changes.isEmpty();
	}

	/**
	 * True if the working tree status of any change is one of the given ones.
	 */
	public boolean matchesAny(@NotNull Set<WorkTreeFileStatus> statuses) {
		for (ChangeEntry change : changes) {
			if (statuses.contains(change.getWorkingTreeStatus())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if the index status of any change is one of the given ones; git refuses to stash
	 * while any path is unmerged.
	 */
	public boolean matchesAll(@NotNull Set<IndexStatus> statuses) {
		for (ChangeEntry change : changes) {
			if (statuses.contains(change.getIndexStatus())) {
				return true;
			}
		}
		return false;
	}

	public int size() {
		return changes.size();
	}
}
