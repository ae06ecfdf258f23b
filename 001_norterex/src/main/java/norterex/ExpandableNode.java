/*
 * A tree node whose name, expanded flag and children group are stored in a preferences node. load
 * rebuilds a node from existing storage and create writes a new stored entry. The parent link is
 * held only in memory.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExpandableNode extends NamedNode {
	private final PrefsGroup children;
	private boolean expanded;
	@Nullable
	private ExpandableNode parent;

	@Nullable
	static ExpandableNode load(@Nullable final ExpandableNode parent, final PrefsNode storage) {
		final String name = storage.getString("name", null);
		// Storage that lacks a name or a children group is not treated as a node, and the result
		// is null.
		if (name == null || storage.findGroup("children") == null) {
			return null;
		}
		return new ExpandableNode(name, parent, storage);
	}

	@NotNull
	static ExpandableNode create(@NotNull final String name, @Nullable final ExpandableNode parent, @NotNull final PrefsGroup list) {
		final PrefsNode storage = list.newEntry();
		storage.putString("name", name);
		return new ExpandableNode(name, parent, storage);
	}

	ExpandableNode(@NotNull final String name, @Nullable final ExpandableNode parent, @NotNull final PrefsNode storage) {
		super(name, storage);

		this.parent = parent;
		this.expanded = storage.getBoolean("expanded", false);
		// Adds the children group when it is absent, so a newly created node gets one right away.
		this.children = storage.getOrAddGroup("children");
	}

	@Override
	public String toString() {
		return this.getName();
	}

	@NotNull
	PrefsNode getStorage() {
		return this.storage;
	}

	@NotNull
	PrefsGroup getChildren() {
		return this.children;
	}

	public boolean isExpanded() {
		return this.expanded;
	}

	public void setExpanded(final boolean expanded) {
		// Written to storage as well, so load restores the flag later.
		this.expanded = expanded;
		this.storage.putBoolean("expanded", expanded);
	}

	@Nullable
	ExpandableNode getParent() {
		return parent;
	}

	void setParent(@Nullable ExpandableNode parent) {
		this.parent = parent;
	}
}
