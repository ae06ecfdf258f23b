/*
 * Bundles the inputs for a merge: left, right and ancestor sides, the rewrite strategy and
 * optional rebase strategy, the load context, and paths to ignore. Everything is fixed at
 * construction, and ignoredPaths is copied into an immutable set.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeContext {
	public MergeContext(@NotNull AncestorScope context, @NotNull SideInfo left, @NotNull SideInfo right,
		@NotNull SideInfo ancestor, @NotNull RewriteStrategy rewrite, @Nullable RebaseStrategy rebase, @NotNull LoadContext loadContext,
		@NotNull Set ignoredPaths)
	{
		this.context = context;
		this.right = right;
		this.left = left;
		this.ancestor = ancestor;
		this.rewrite = rewrite;
		// rebase may be null, so callers of getRebase must handle that.
		this.rebase = rebase;
		this.loadContext = loadContext;
		// Set.copyOf rejects null elements, so a null path throws here.
		this.ignoredPaths = Set.copyOf(ignoredPaths);
	}

	@NotNull
	public AncestorScope getContext() {
		return context;
	}

	@NotNull
	public SideInfo getLeft() {
		return left;
	}

	@NotNull
	public SideInfo getRight() {
		return right;
	}

	@NotNull
	public SideInfo getAncestor() {
		return ancestor;
	}

	@NotNull
	public RewriteStrategy getRewrite() {
		return rewrite;
	}

	@Nullable
	public RebaseStrategy getRebase() {
		return rebase;
	}

	@NotNull
	public LoadContext getLoadContext() {
		return loadContext;
	}

	@NotNull
	public Set getIgnoredPaths() {
		return ignoredPaths;
	}

	/**
	 * True when any of the three sides counts per isConflicted. If all three graphs are empty and
	 * unfiltered, it is false.
	 */
	public boolean hasConflicts() {
		return isConflicted(left) || isConflicted(right) || isConflicted(ancestor);
	}

	private boolean isConflicted(@NotNull SideInfo info) {
		// A side counts here when its graph has nodes, or when it is filtered (a filtered graph may be empty).
		return !info.node.isEmpty() || info.node.hasNodeFilter();
	}

	@NotNull
	private final AncestorScope context;
	@NotNull
	private final SideInfo left;
	@NotNull
	private final SideInfo right;
	@NotNull
	private final SideInfo ancestor;
	@NotNull
	private final Set ignoredPaths;
	@NotNull
	private final RewriteStrategy rewrite;
	@Nullable
	private final RebaseStrategy rebase;
	@NotNull
	private final LoadContext loadContext;
}
