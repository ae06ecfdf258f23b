/*
 * Sorts one node's direct children for normalize. Each child group is normalized before it is
 * inspected. Groups with exactly one child are split by that child's kind, and choices without
 * items are collected separately.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class GroupClassifier implements NodeVisitor {
	GroupClassifier(LayoutNode root, List singleItemGroups, List singleGroupGroups, List emptyChoices) {
		this.singleItemGroups = singleItemGroups;
		this.singleGroupGroups = singleGroupGroups;
		this.emptyChoices = emptyChoices;
	}

	final List singleItemGroups;
	final List singleGroupGroups;
	final List emptyChoices;

	@Override
	public void visitItem(@NotNull DockLeaf item) {
		throw new UnsupportedOperationException("unexpected item");
	}

	@Override
	public void visitGroup(@NotNull LayoutNode group) {
		// Normalize nested groups.
		group.normalize();

		// Group has only one child?
		if (group.children.size() == 1) {
			// group.normalize() has already run, so its single child is counted after any
			// flattening inside it. A group whose only child is a choice and a group whose only
			// child is another group each go to their own list.
			LayoutItem child = (LayoutItem) group.children.getFirst();
			if (child instanceof ItemGroup) {
				singleItemGroups.add(group);
			} else if (child instanceof LayoutNode) {
				singleGroupGroups.add(group);
			}
		}
	}

	@Override
	public void visitChoice(@NotNull ItemGroup choice) {
		// Only choices with no items at all are collected. Choices that still hold hidden items
		// stay.
		if (choice.items.isEmpty()) {
			emptyChoices.add(choice);
		}
	}
}
