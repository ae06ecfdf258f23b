/*
 * Pairs one side's commit graph with its view filter, as MergeContext uses for left, right and
 * ancestor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SideInfo {
	public SideInfo(@NotNull CommitGraph node, @NotNull ViewFilter selection) {
		this.node = node;
		this.selection = selection;
	}

	@NotNull
	public final CommitGraph node;
	@NotNull
	public final ViewFilter selection;
}
