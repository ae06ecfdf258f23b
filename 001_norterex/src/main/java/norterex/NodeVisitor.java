/*
 * Callbacks for the three node kinds: leaf, group and choice.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeVisitor {
	void visitItem(@NotNull DockLeaf item);

	void visitGroup(@NotNull LayoutNode group);

	void visitChoice(@NotNull ItemGroup choice);
}
