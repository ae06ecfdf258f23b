package norterex;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A selection of file entries.
 */
public final class ChangeSelection {

    /**
     * Shared empty, non-pairwise selection.
     */
    public static final ChangeSelection EMPTY = new ChangeSelection(Collections
            .emptyList(), false);

    /**
     * The selected entries.
     */
    private final List<BaseCommitNode> changes;
    private final boolean pairwise;

    public ChangeSelection(List<BaseCommitNode> entries, boolean pairwise) {
        // List.copyOf detaches the selection from the caller's list and throws on a null list or a
        // null entry.
        this.changes = List.copyOf(entries);
		this.pairwise = pairwise;
	}

	public int size() {
		return this.changes.size();
	}

	/**
	 * Returns the selected changes.
	 *
	 * @return an unmodifiable list of entries
	 */
	@NotNull
	public List<BaseCommitNode> getChanges() {
		List<BaseCommitNode> list = this.changes;
		return list;
	}

	/**
	 * Returns the selected entry.
	 *
	 * @return an entry, or {@code null}
	 */
	@Nullable
	public BaseCommitNode getFirst() {
		return (BaseCommitNode) CollectionUtils.getSingleOrNull(this.changes);
	}

	public boolean isSingle() {
		return this.changes.size() == 1;
	}

	/**
	 * Returns the node of {@link #getFirst()}, if any.
	 *
	 * @return a node, or {@code null}
	 */
	@Nullable
	public ChangeStatusInfo getFirstNode() {
		BaseCommitNode entry = getFirst();
		return entry != null ? ChangeStatusInfo.fromEntry(entry, ResetScope.wt) : null;
	}

	/**
	 * Returns the selected file nodes.
	 *
	 * @return a list of nodes
	 * @see #getChanges()
	 */
	@NotNull
	public List<ChangeStatusInfo> getNodes() {
		// A new list is built on each call, in the order of getChanges, with each node made using
		// ResetScope.wt.
		List list = this.changes
				.stream()
				.map(entry -> ChangeStatusInfo.fromEntry(entry, ResetScope.wt))
				.collect(Collectors.toList());
		return list;
	}

	public boolean isPairwise() {
		return this.pairwise;
	}

}
