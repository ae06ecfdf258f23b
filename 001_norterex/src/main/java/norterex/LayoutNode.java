/*
 * The group node of the layout tree, holding an ordered list of child groups and choices with
 * leaves under the choices. Orientation alternates by depth through the reversed flag. That flag
 * decides whether children's weights are summed or maxed. Building goes through the add and insert
 * methods, which keep parent links and orientation consistent. traverse walks the tree
 * breadth-first for the small visitor classes. normalize and pruneEmpty reshape it, and appendTo
 * feeds the text writer in LayoutSerializer.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class LayoutNode extends LayoutItem {
	/**
	 * This list holds only LayoutNode and ItemGroup instances, and each entry's parent is this
	 * node.
	 */
	final List children = new LinkedList();
	private boolean reversed;

	@Override
	void accept(@NotNull NodeVisitor visitor) {
		visitor.visitGroup(this);
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}

	@Override
	public boolean equals(Object other) {
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		LayoutNode group = (LayoutNode) other;
		return group == this;
	}

	@Override
	public int getWeight(boolean horizontal) {
		int result = 0;
		// For a non-reversed node with children of weightY 2 and 3, getWeight(false) sums them to
		// 5. getWeight(true) instead takes the largest child weightX. A reversed node swaps the
		// two rules.
		if (horizontal == reversed) {
			for (Measurable child : (List<Measurable>) children) {
				result += child.getWeight(horizontal);
			}
		} else {
			for (Measurable child : (List<Measurable>) children) {
				result = Math.max(result, child.getWeight(horizontal));
			}
		}
		return result;
	}

	public boolean isReversed() {
		return reversed;
	}

	void setReversed(boolean reversed) {
		// The early return stops the recursion, because child groups already hold the opposite
		// value once this one matches.
		if (this.reversed == reversed) {
			return;
		}
		this.reversed = reversed;
		for (LayoutItem group : (List<LayoutItem>) children) {
			if (group instanceof LayoutNode) {
				((LayoutNode)group).setReversed(!reversed);
			}
		}
	}

	public void addItem(@NotNull String id, int weightX, int weightY, boolean expandable) {
		// Each leaf added this way gets its own one-item choice that is already selected, so it
		// shows in the text without a current-id.
		var choice = new ItemGroup();
		choice.addItem(new DockLeaf(id, weightX, weightY, expandable));
		choice.setSelectedId(id);
		addChoice(choice);
	}

	public void addGroup(@NotNull LayoutNode group) {
		insertGroup(children.size(), group);
	}

	public void insertGroup(int index, @NotNull LayoutNode group) {
		Assertions.assertTrue(index >= 0);
		Assertions.assertTrue(index <= children.size());
		Assertions.assertTrue(group.getParent() == null);
		Assertions.assertTrue(!children.contains(group));
		// The child is set to the opposite orientation before it is attached, so flags alternate
		// level by level whatever the child held before.
		group.setReversed(!reversed);
		group.setParent(this);
		children.add(index, group);
	}

	public void addChoice(@NotNull ItemGroup choice) {
		insertChoice(children.size(), choice);
	}

	public void insertChoice(int index, @NotNull ItemGroup choice) {
		Assertions.assertTrue(index >= 0);
		Assertions.assertTrue(index <= children.size());
		Assertions.assertTrue(choice.getParent() == null);
		Assertions.assertTrue(!children.contains(choice));
		choice.setParent(this);
		children.add(index, choice);
	}

	public void removeChild(@NotNull LayoutItem child) {
		Assertions.assertTrue(child.getParent() == this);
		child.setParent(null);
		children.remove(child);
	}

	public void selectItem(@NotNull String id) {
		new ItemSelector(this, id).apply();
	}

	public void collectIds(Set ids) {
		traverse(new IdCollector(this, ids));
	}

	/**
	 * Checks that no id occurs twice, as the dock manager and collectIds require of a layout.
	 */
	public void validate() throws IOException {
		var ids = new HashSet<String>();
		var duplicates = new ArrayList<String>();
		traverse(new NodeVisitor() {
			@Override
			public void visitItem(@NotNull DockLeaf item) {
				// The first sighting of an id is kept in ids and every later one goes to
				// duplicates. For ids a, b, a, the exception lists [a].
				if (!ids.add(item.getId())) {
					duplicates.add(item.getId());
				}
			}

			@Override
			public void visitGroup(@NotNull LayoutNode group) {
			}

			@Override
			public void visitChoice(@NotNull ItemGroup choice) {
			}
		});
		if (!duplicates.isEmpty()) {
			throw new IOException("duplicate ids " + duplicates);
		}
	}

	public void traverse(@NotNull NodeVisitor visitor) {
		var todo = new LinkedList();
		todo.add(this);
		final var delegate = new DelegatingVisitor(this, visitor, todo);
		while (todo.size() > 0) {
			// Nodes are removed from the front and added at the back, so all children of a group
			// are visited before any grandchildren.
			LayoutNode group = (LayoutNode) todo.removeFirst();
			group.visitChildren(delegate);
		}
	}

	protected void appendTo(@NotNull StringBuilder builder) {
		// Only the children are written, with no surrounding parentheses, which matches parse
		// reading the top level straight into a fresh root.
		visitChildren(new StringBuildingVisitor(this, builder));
	}

	public int indexOfChild(@NotNull LayoutItem child) {
		Assertions.assertTrue(child.getParent() == this);
		return children.indexOf(child);
	}

	public void normalize() {
		var singleItemGroups = new ArrayList();
		var singleGroupGroups = new ArrayList();
		var empties = new ArrayList();
		// The classifier normalizes each child group first, so this pass runs bottom-up over the
		// whole subtree.
		visitChildren(new GroupClassifier(this, singleItemGroups, singleGroupGroups, empties));

		// Empty choices are dropped before the one-child groups are changed, so the indexes looked
		// up below refer to the list after removal.
		for (ItemGroup group : (List<ItemGroup>) empties) {
			removeChild(group);
		}

		for (Object obj : singleItemGroups) {
			LayoutNode group = (LayoutNode) obj;
			int index = children.indexOf(group);
			Assertions.assertTrue(index >= 0);
			Assertions.assertTrue(group.children.size() == 1);
			ItemGroup choice = (ItemGroup) group.children.getFirst();
			// The group is detached from this node, and the choice from the group, before
			// insertChoice. Otherwise the parent assertions in setParent and insertChoice would
			// fail.
			removeChild(group);
			group.removeChild(choice);
			insertChoice(index, choice);
		}

		for (Object obj : singleGroupGroups) {
			LayoutNode group = (LayoutNode) obj;

			// Replace the group by the children of its only child group.
			int index = children.indexOf(group);
			Assertions.assertTrue(index >= 0);

			Assertions.assertTrue(group.children.size() == 1);
			var output = (LayoutNode) group.children.getFirst();
			removeChild(group);
			group.removeChild(output);
			// The grandchildren are copied first because removeChild changes output.children while
			// the loop runs.
			for (LayoutItem childGroup : new ArrayList<LayoutItem>(output.children)) {
				output.removeChild(childGroup);
				if (childGroup instanceof LayoutNode) {
					// Orientation comes out unchanged here. If this node is not reversed, the
					// grandchild was reversed, and insertGroup sets it back to reversed.
					insertGroup(index, (LayoutNode) childGroup);
				} else if (childGroup instanceof ItemGroup) {
					insertChoice(index, (ItemGroup) childGroup);
				} else {
					throw new BugException("unexpected item " + DebugFlags.describe(childGroup));
				}
				// Raising the index keeps the spliced children in order. Children [A, G, B], where
				// G holds only O=[c1, c2], become [A, c1, c2, B].
				index++;
			}
		}
	}

	final void visitChildren(@NotNull NodeVisitor visitor) {
		for (Measurable child : (List<Measurable>) children) {
			child.accept(visitor);
		}
	}

	final boolean pruneEmpty() {
		var empties = new ArrayList();
		visitChildren(new EmptyNodeCollector(this, empties));
		// Removal uses the collector's list in one pass rather than changing the list while
		// visitChildren iterates over it.
		children.removeAll(empties);
		// This is true while any child remains, which tells the parent's collector to keep this
		// node.
		return !(children.size() == 0);
	}
}
