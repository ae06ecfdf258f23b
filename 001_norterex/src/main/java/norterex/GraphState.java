/*
 * Immutable record of how a graph was requested: a ref filter, three ref sets, the rewrite
 * strategy, parent mode, layout, compact flag, tip filter, depth and limit. sameAs decides whether
 * two records describe the same graph. withDepth derives a copy whose depth never shrinks.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphState {

	public static boolean sameAs( @NotNull GraphState graphState1, @NotNull GraphState graphState2 ) {
		// The rewrite strategy is compared only by key, and tip filters only by their options. The
		// sets are compared element by element. The getOthers set and the limit are not compared,
		// so states differing only there count as the same.
		return Objects.equals( graphState1.kind, graphState2.kind ) &&
			   Objects.equals( graphState1.refs, graphState2.refs ) &&
			   Objects.equals( graphState1.remotes, graphState2.remotes ) &&
			   Objects.equals( graphState1.sort.getKey(), graphState2.sort.getKey() ) &&
			   Objects.equals( RebaseStrategy.optionsOf( graphState1.tipFilter ), RebaseStrategy.optionsOf( graphState2.tipFilter ) ) &&
			   graphState1.preferences == graphState2.preferences &&
			   graphState1.layout == graphState2.layout &&
			   graphState1.compact == graphState2.compact &&
				graphState1.depth == graphState2.depth;
	}

	public static GraphState withDepth( GraphState g, int depth ) {
		// Keeps the larger depth: asking for 3 on a state at 5 stays 5, and asking for 8 gives 8.
		// Every other field, including limit, is carried over unchanged.
		final int maxDepth = Math.max( depth, g.depth );
		return new GraphState( g.kind, g.refs, g.remotes, g.filters, g.sort, g.preferences, g.layout, g.compact, g.tipFilter, maxDepth, g.limit );
	}

	private final RefSets kind;
	private final Set refs;
	private final Set remotes;
	@NotNull private final Set filters;
	private final RewriteStrategy sort;
	@NotNull private final ParentMode preferences;
	@NotNull private final RenameFollowMode layout;
	private final boolean compact;
	@Nullable
	private final RebaseStrategy tipFilter;
	private final int depth;
	private final int limit;

	/**
	 * Parameters map to fields under different names: graphFilter becomes kind, filters becomes
	 * refs, zoom becomes remotes, and pans becomes the filters field. The sets are wrapped
	 * read-only, not copied, so changes to the passed sets show through.
	 */
	public GraphState( @NotNull final RefSets graphFilter, @NotNull final Set filters,
					   @NotNull final Set zoom, @NotNull final Set pans,
					   @NotNull final RewriteStrategy rewriteStrategy, @NotNull final ParentMode preferences,
					   @NotNull final RenameFollowMode layout, final boolean compact,
					   @Nullable final RebaseStrategy tipFilter, final int depth, final int limit ) {
		kind = graphFilter;
		refs = Collections.unmodifiableSet( filters );
		remotes = Collections.unmodifiableSet( zoom );
		this.filters = Collections.unmodifiableSet( pans );
		sort = rewriteStrategy;
		this.preferences = preferences;
		this.layout = layout;
		this.compact = compact;
		this.tipFilter = tipFilter;
		this.depth = depth;
		this.limit = limit;
	}

	/**
	 * Returns the ref filter kept in kind; the filters set is returned by getOthers.
	 */
	public RefSets getFilters() {
		return kind;
	}

	public Set getRefs() {
		return refs;
	}

	public @NotNull Set getRemotes() {
		return remotes;
	}

	public @NotNull Set getOthers() {
		return filters;
	}

	public @NotNull RewriteStrategy getSort() {
		return sort;
	}

	public @NotNull ParentMode getPreferences() {
		return preferences;
	}

	public @NotNull RenameFollowMode getLayout() {
		return layout;
	}

	public boolean isCompact() {
		return compact;
	}

	public @Nullable RebaseStrategy getTipFilter() {
		return tipFilter;
	}

	public int getDepth() {
		return depth;
	}

	public int getLimit() {
		return limit;
	}
}
