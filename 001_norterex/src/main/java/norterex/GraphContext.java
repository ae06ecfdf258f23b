/*
 * Holds what a Log graph is built from and serves it through GraphSource. The repository path,
 * commit ids, ref snapshot, branch list, stash data and Git-Flow settings are fixed at
 * construction. The repository info, commit graph, limit flag, query context, tracking value and
 * graph state are package-visible fields that can be reassigned later. Getters for those mutable
 * fields synchronize on the instance, so a writer holding the same lock has its changes seen
 * consistently.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the repository, refs and current graph state the Log graph is built from.
 */
class GraphContext implements GraphSource {

	final FsPath repo;
	@Nullable
	final Sha1Digest head;
	@Nullable
	private final Sha1Digest upstream;
	private final Sha1Digest remote;
	final RepoContext4 settings;
	final GraphRefSnapshot options;
	/**
	 * Stored as passed. getBranches returns a read-only view of this same list, so later changes
	 * to the passed list show through.
	 */
	private final List branches;
	final StashIndex selection;
	final StashSnapshot stashes;
	final GitFlowConfig gitFlow;
	final TagGroupingConfig tagConfig;
	/**
	 * A new cache is created per context, so reflog data is not shared between contexts.
	 */
	final ReflogHeadCache refTable;
	RepositoryInfo rootTree;
	/**
	 * status and queryContext are not set by the constructor and stay null until assigned.
	 */
	CommitGraph status;
	/**
	 * Read by isLimitReached.
	 */
	boolean loading;
	LogQueryContext queryContext;
	@Nullable
	BranchTracking error;
	@NotNull
	GraphState graphState;

	GraphContext(
		@SuppressWarnings("NullableProblems") @NotNull final RepositoryInfo rootTree,
		@SuppressWarnings("NullableProblems") @NotNull final FsPath repo,
		@Nullable final Sha1Digest head, @Nullable final Sha1Digest upstream,
		@Nullable final Sha1Digest remote, @SuppressWarnings("NullableProblems") @NotNull final RepoContext4 settings,
		@SuppressWarnings("NullableProblems") @NotNull final GraphRefSnapshot options,
		@Nullable final RebaseStrategy tipFilter, final List branches,
		@SuppressWarnings("NullableProblems") @NotNull final RenameFollowMode layout,
		@SuppressWarnings("NullableProblems") @NotNull final ParentMode preferences,
		final boolean compact, final StashSnapshot filter, final StashIndex selection,
		@Nullable final GitFlowConfig extras, @SuppressWarnings("NullableProblems") @NotNull final TagGroupingConfig commitSource ) {
		this.repo = repo;
		this.head = head;
		this.upstream = upstream;
		this.remote = remote;
		this.settings = settings;
		this.options = options;
		this.branches = branches;
		this.stashes = filter;
		this.selection = selection;
		this.gitFlow = extras;
		this.tagConfig = commitSource;
		this.refTable = new ReflogHeadCache();
		this.rootTree = rootTree;
		// Starts with empty ref sets, RewriteStrategy.ASIS, and depth and limit of 0. Only
		// preferences, layout, compact and tipFilter come from the arguments.
		this.graphState = new GraphState(
			RefSets.empty(), Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), RewriteStrategy.ASIS, preferences, layout, compact,
			tipFilter, 0, 0 );
	}

	@Override
	public @NotNull FsPath getLogRoot() {
		return repo;
	}

	@Override
	public @Nullable Sha1Digest getRemote() {
		return remote;
	}

	@Override
	public @NotNull List getBranches() {
		return Collections.unmodifiableList( branches );
	}

	@Override
	public @NotNull StashLookup getStashLookup() {
		// Serves the selection argument, not the stash snapshot.
		return selection;
	}

	@Override
	public @NotNull RepoContext4 getRepoContext() {
		return settings;
	}

	@Override
	public @Nullable Sha1Digest getBaseCommit() {
		// Returns the head argument of the constructor.
		return head;
	}

	@Override
	public @Nullable Sha1Digest getHeadId() {
		// Returns the upstream argument of the constructor.
		return upstream;
	}

	@Override
	public @Nullable CommitRef3 getCurrentBranch() {
		return options.getCurrentRef();
	}

	@Override
	public @NotNull Map getTargets() {
		// A new HashMap is made on each call, so callers can change the result without affecting
		// the snapshot.
		return new HashMap<>( options.getTargets() );
	}

	@Override
	public @NotNull BranchUpstreamMap getRefGraph() {
		return options.getRefGraph();
	}

	@Override
	public @NotNull ReflogHeadCache getReflogHeadCache() {
		return refTable;
	}

	@Override
	public @Nullable GitFlowConfig getExtras() {
		return gitFlow;
	}

	@Override
	public synchronized @NotNull RepositoryInfo getRepository() {
		return rootTree;
	}

	@Override
	public synchronized boolean isUnloaded() {
		// Without filters nothing is loaded; the graph is only the bare repository graph.
		return graphState.getFilters() == null;
	}

	@Override
	public synchronized @NotNull CommitGraph getGraph() {
		return status;
	}

	@Override
	public synchronized boolean isLimitReached() {
		return loading;
	}

	@Override
	public synchronized @NotNull LogQueryContext getQueryContext() {
		return queryContext;
	}

	@Override
	public synchronized @Nullable BranchTracking getError() {
		return error;
	}

	@Override
	public synchronized @NotNull GraphState getGraphState() {
		return graphState;
	}

	@Override
	public synchronized @NotNull RenameFollowMode getDetectionMode() {
		return graphState.getLayout();
	}

	/**
	 * The stash index the graph was built with.
	 */
	@Override
	public @NotNull StashIndex getStashes() {
		return stashes.getStashes();
	}

	@Override
	public @NotNull Set<Sha1Digest> getHiddenRefs() {
		// Returns the graph state's remotes set, which starts empty.
		return graphState.getRemotes();
	}
}
