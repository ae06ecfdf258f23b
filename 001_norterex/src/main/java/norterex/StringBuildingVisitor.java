/*
 * Writes a group's subtree in the text form that LayoutSerializer parses. It recurses into nested
 * groups itself, not through traverse, so the nesting comes out in order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StringBuildingVisitor implements NodeVisitor {
	StringBuildingVisitor(LayoutNode root, StringBuilder builder) {
		this.builder = builder;
	}

	final StringBuilder builder;

	@Override
	public void visitItem(@NotNull DockLeaf item) {
		// A shown leaf with weights 1 and 2 and id a is written as "+1x2:a ".
		builder.append(item.isShown() ? '+' : '-');
		builder.append(item.getWeightX());
		builder.append('x');
		builder.append(item.getWeightY());
		builder.append(':');
		builder.append(item.getId());
		builder.append(' ');
	}

	@Override
	public void visitGroup(@NotNull LayoutNode group) {
		builder.append('(');
		group.visitChildren(this);
		builder.append(')');
	}

	@Override
	public void visitChoice(@NotNull ItemGroup choice) {
		int size = choice.getItems().size();
		// A choice with no items produces no text at all, because the parser rejects "[]".
		if (size == 0) {
			return;
		}
		builder.append('[');
		choice.acceptChildren(this);
		// With a single item the parser takes that item as selected, so the current-id is written
		// only for larger choices.
		if (size > 1) {
			builder.append(choice.getSelectedId());
			builder.append(' ');
		}
		builder.append(']');
	}
}
