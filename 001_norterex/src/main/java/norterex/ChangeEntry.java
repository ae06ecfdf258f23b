package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One changed file of a {@link ChangeSet}: its index status, its working tree status (or the
 * detailed working tree status of a tree entry) and, for a rename, the rename it belongs to.
 * Equality is identity, because ChangedEvent can't be compared.
 */
public final class ChangeEntry {
	@NotNull
	private final ChangedEvent entry;
	@Nullable
	private final IndexStatus indexStatus;
	@Nullable
	private final WorkTreeFileStatus workingTreeStatus;
	@Nullable
	private final WorkingTreeStatus statusDetail;
	@Nullable
	private final Target previous;
	private final boolean computeContent;

	public ChangeEntry(@NotNull ChangedEvent entry, @Nullable IndexStatus indexStatus, @Nullable WorkTreeFileStatus workingTreeStatus, @Nullable WorkingTreeStatus statusDetail, @Nullable Target previous, boolean computeContent) {
		this.entry = entry;
		this.indexStatus = indexStatus;
		this.workingTreeStatus = workingTreeStatus;
		this.statusDetail = statusDetail;
		this.previous = previous;
		this.computeContent = computeContent;
	}

	@NotNull
	public ChangedEvent getEntry() {
		return entry;
	}

	@Nullable
	public IndexStatus getIndexStatus() {
		return indexStatus;
	}

	@Nullable
	public WorkTreeFileStatus getWorkingTreeStatus() {
		return workingTreeStatus;
	}

	@Nullable
	public WorkingTreeStatus getStatusDetail() {
		return statusDetail;
	}

	/**
	 * For a rename, the file at the other side of it, in the same repository; else null.
	 */
	@Nullable
	public TaskContext getCounterpartEntry() {
		if (previous == null) {
			return null;
		}
		final FsPath counterpart = entry.getRefName().equals(previous.getTargetRef()) ? previous.getSourceRef() : previous.getTargetRef();
		return new ChangedEvent(entry.getLocation(), counterpart);
	}

}
