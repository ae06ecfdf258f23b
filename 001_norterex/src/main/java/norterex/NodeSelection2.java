/*
 * Holds a selection snapshot: single-parent and children flags, the selected RemoteRefs, all
 * StashEntry items and an optional parent BranchNode.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeSelection2
{
	/**
	 * Shared instance with both flags false, no items and no parent ref.
	 */
	public static final NodeSelection2 EMPTY = new NodeSelection2(false, false, Collections.emptyList(), Collections.emptyList(), null);

	private final boolean singleParent;
	private final boolean hasChildren;
	private final List<RemoteRefs> selectedItems;
	private final List<StashEntry> allItems;
	@Nullable
	private final BranchNode parentRef;

	public NodeSelection2(
			boolean singleParent,
			boolean hasChildren,
			@NotNull List<RemoteRefs> selectedItems,
			@NotNull List<StashEntry> allItems,
			@Nullable BranchNode parentRef)
	{
		this.singleParent = singleParent;
		this.hasChildren = hasChildren;
		this.allItems = allItems;
		this.parentRef = parentRef;

		// The selected items are copied, so the caller's later changes don't show; allItems is
		// kept as passed.
		this.selectedItems = new ArrayList<>();
		this.selectedItems.addAll(selectedItems);
	}

	public boolean isSingleParent()
	{
		return singleParent;
	}

	public boolean hasChildren()
	{
		return hasChildren;
	}

	public boolean hasSelection()
	{
		return selectedItems.size() > 0;
	}

	@Nullable
	public RemoteRefs getSingleSelected()
	{
		List<RemoteRefs> selected = new ArrayList<>();
		selected.addAll(selectedItems);
		// Returns null unless exactly one item is selected.
		return selected.size() == 1 ? selected.getFirst() : null;
	}

	public boolean hasAllItems()
	{
		return allItems.size() > 0;
	}

	@NotNull
	public StashEntry getFirstItem()
	{
		// Fails on an empty list; check hasAllItems first.
		return allItems.getFirst();
	}

	public List<StashEntry> getAllItems()
	{
		// Read-only view that still follows changes the caller makes to the list.
		return Collections.unmodifiableList(allItems);
	}

	@Nullable
	public BranchNode getParentRef()
	{
		return parentRef;
	}
}
