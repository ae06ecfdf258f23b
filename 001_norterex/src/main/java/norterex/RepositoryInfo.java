/*
 * Reads one repository root into an immutable RootContext snapshot that the getters expose.
 * buildRepository does the reading: head, upstream, branches at the head commit, stashes, flow
 * config, hooks-like extras, and index flags when a work tree and index exist. openRepository and
 * openFromTree validate the layout first, while openWithDefaults skips that check. createEmpty and
 * defaultState produce placeholder snapshots for missing or defective roots. withUpdatedInfo
 * copies a snapshot and refreshes only the merge message and index flags. A RootFactory builds
 * each instance, so subclasses receive the same state.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryInfo implements RepoPaths {
	private static final Logger2 LOG = Log.getLogger("norterex.root");

	@NotNull
	public static IssueLinkResult loadStatus(@NotNull final RepositoryClient environment) {
		final RemoteConfig remoteConfig;
		try {
			remoteConfig = RemoteConfig.load(environment.openRepository());
		}
		catch (GitException e) {
			LOG.error(e.getMessage(), e);
			return IssueLinkResult.none();
		}
		return IssueLinkResult.fromProject(environment, remoteConfig, LOG);
	}

	public static RepositoryInfo openRepository(final Path path,
											  final Repository6 repository,
											  @Nullable final RepoIndex index,
											  @Nullable final Path executablePath)
			throws GitException
	{
		return openFromTree(path, true, repository, index, executablePath, RepositoryInfo::new);
	}

	public static RepositoryInfo openWithDefaults(final Path path,
												final Repository6 repository,
												@Nullable final Path executablePath)
			throws GitException
	{
		// isEnabled is false, so a defective layout does not short-circuit to a
		// PRESENT_BUT_DEFECTIVE placeholder.
		return buildRepository(path, true, repository, repository.getIndex(), executablePath, RepositoryInfo::new, false);
	}

	public static RepositoryInfo createEmpty(final Path root, @NotNull final ConfigContext fs) {
		return new RepositoryInfo(defaultState(root, fs, ValidityStatus.MISSING));
	}

	@NotNull
	public static Set openAll(@NotNull final Collection roots,
								 @NotNull final RepositoryClientFactory environmentFactory)
			throws GitException
	{
		// Each client environment is closed after its root is read. A GitException from any root
		// aborts the whole call and discards roots already opened.
		final Set repos = new HashSet();
		for (RepoPaths root: (Collection<RepoPaths>) roots) {
			try (final RepositoryClient env = environmentFactory.createClientEnvironment(root)) {
				final Repository6 repo = env.openRepository();
				final RepositoryInfo opened = openRepository(root.getRootPath(), repo, repo.getIndex(), env.getGitExecutable().getExecutablePath());
				repos.add(opened);
			}
		}
		return repos;
	}

	@NotNull
	public static RepositoryInfo withUpdatedInfo(@NotNull final RepositoryInfo info, @NotNull final Repository6 repository) throws GitException {
		final RepoIndex index = repository.getIndex();
		final String message = repository.getMergeMessage();
		final RootContext original = info.state;
		// Keeps the previous merge-head items and swaps in the freshly read merge message.
		final LabeledItemList items = new LabeledItemList(original.resolver.getItems(), message);
		// Every field is copied from the old state except the merge heads, the pending-changes
		// flag and the conflicts flag. A null index makes both flags false.
		final RootContext updated = new RootContext(original.path,
				original.settings,
				original.provider,
				index != null && index.hasChanges(),
				original.client,
				original.items,
				original.listener,
				original.options, items,
				original.cache,
				original.tracker,
				original.source,
				original.context,
				original.enabled,
				original.filter,
				original.format,
				original.label, original.selection, original.owner, original.window, original.compact, original.sorter, original.colors, index != null && index.hasIncompleteEntries());
		return new RepositoryInfo(updated);
	}

	@NotNull
	protected static RootContext defaultState(@NotNull final Path root, @NotNull final ConfigContext fs, @Nullable final ValidityStatus mode) {
		// Arguments are positional and must follow RootContext's field order. The placeholder has
		// NORMAL state, no head commit, no branches, an empty ref database and stash list, and
		// isEmpty true.
		return new RootContext(root,
				mode,
				RepositoryState.NORMAL,
				false,
				null,
				Collections.emptyList(),
				null,
				RepoContext4.createEmpty(),
				LabeledItemList.EMPTY,
				null,
				null,
				null,
				EntryList.empty(),
				true,
				null,
				IssueLinkResult.none(),
				null,
				null,
				fs, null, false, null, null, false);
	}

	protected static RepositoryInfo openFromTree(final Path root,
											   boolean required,
											   final Repository6 tree,
											   @Nullable final RepoIndex index,
											   @Nullable final Path executablePath,
											   final RootFactory factory)
			throws GitException
	{
		return buildRepository(root, required, tree, index, executablePath, factory, true);
	}

	protected RepositoryInfo(@NotNull final RootContext state) {
		this.state = state;
	}

	@NotNull
	@Override
	public final Path toPath(@NotNull final FsPath rel) throws InvalidFsPathException {
		// The root path is returned directly without going through resolveInto.
		if (FsPath.ROOT.equals(rel))
			return state.path;
		final Path resolved;
		try {
			// resolveInto throws IOException undeclared; this keeps the catch clause valid
			if (false) throw (IOException) null;
			resolved = FsPath.resolveInto(state.path, rel);
		}
		catch (IOException e) {
			throw new InvalidFsPathException(rel, e);
		}
		return resolved;
	}

	@NotNull
	@Override
	public final FsPath toRepoPath(@NotNull final Path path) {
		// A null from relativize fails the assertion rather than leaking a null repo path.
		final FsPath rel = Assertions.requireNotNull(PathConverter.relativize(state.path, path));
		return rel;
	}

	@NotNull
	@Override
	public final Path getRootPath() {
		return state.path;
	}

	@Override
	public final String toString() {
		return PathUtils.getAbsolutePath(state.path);
	}

	@Nullable
	public final ValidityStatus getValidity() {
		return state.settings;
	}

	@NotNull
	public final RepositoryState getRepoState() {
		return state.provider;
	}

	@Nullable
	public final CommitRef3 getHead() {
		return state.options.getHead();
	}

	@NotNull
	public LabeledItemList getMergeHeads() {
		return state.resolver;
	}

	@Nullable
	public HeadReader getHeadReader() {
		return state.cache;
	}

	@Nullable
	public BisectState getBisectState() {
		return state.tracker;
	}

	@Nullable
	public LinkedWorktrees getLinkedWorktrees() {
		return state.source;
	}

	@Nullable
	public final CommitRef3 getUpstream() {
		return state.listener;
	}

	@Nullable
	public final Sha1Digest getHeadId() {
		// Derived from the stored head commit, so it is null whenever no commit was loaded.
		return state.client != null ? state.client.getId() : null;
	}

	@NotNull
	public RepoContext4 getRefDatabase() {
		return state.options;
	}

	@Nullable
	public final Commit2 getHeadCommit() {
		return state.client;
	}

	@NotNull
	public final List getBranches() {
		return state.items;
	}

	public final boolean hasPendingChanges() {
		// False for placeholders and whenever the snapshot was built without an index or work
		// tree.
		return state.verbose;
	}

	/**
	 * True when the Index had unmerged entries, i.e. unresolved conflicts, when this root was read.
	 */
	public final boolean hasConflicts() {
		return state.conflicts;
	}

	@NotNull
	public final EntryList getStashes() {
		return state.context;
	}

	@NotNull
	public final RemoteConfig getGitRepo() {
		return state.options.getGraph();
	}

	public final boolean isEmpty() {
		return state.enabled;
	}

	@Nullable
	public GitFlowConfig getFlowConfig() {
		return state.filter;
	}

	@NotNull
	public IssueLinkResult getStatus() {
		return state.format;
	}

	@Nullable
	public String getName() {
		return state.label;
	}

	@Nullable
	public GerritRemoteResolver getGerritResolver() {
		return state.selection;
	}

	@NotNull
	public ConfigContext getConfig() {
		return state.owner;
	}

	/**
	 * The git directory of the repository, which tells two repositories at the same root path
	 * apart; null when none can be resolved.
	 */
	@Nullable
	public Path getRepoId() {
		return GitRepository.resolveGitDir(state.path, state.owner);
	}

	@Nullable
	public CommentTimestamp getCommentTimestamp() {
		return state.window;
	}

	public boolean isShallow() {
		return state.compact;
	}

	@Nullable
	public Config getCredentials() {
		return state.sorter;
	}

	@Nullable
	public GitConfig getTagInfo() {
		return state.colors;
	}

	public boolean isUnborn() {
		// True only when a head commit id was read, yet the ref database reports no head ref and
		// no HeadReader was loaded.
		return getHeadId() != null && getHead() == null && state.cache == null;
	}

	private static RepositoryInfo buildRepository(final Path repoRoot,
			boolean required,
			final Repository6 tree,
			@Nullable final RepoIndex index,
			@Nullable final Path executablePath,
			final RootFactory factory,
			final boolean isEnabled)
			throws GitException
	{
		final ConfigContext fs = tree.getFileSystem();
		// With validation on, a failing layout check returns a placeholder before any config, refs
		// or index are read.
		if (isEnabled && !tree.isLayoutValid()) {
			return factory.createRoot(defaultState(repoRoot, fs, ValidityStatus.PRESENT_BUT_DEFECTIVE));
		}
		final WritableConfig config = tree.getConfig();
		final boolean clean = tree.isClean();
		final boolean empty = tree.isEmpty();
		final GitRepository handle = tree.getHandle();
		final RepoContext4 repo = RepoContext4.open(handle, true);
		final ValidityStatus mode;
		// When isClean holds, the status is BARE. An empty tree yields a MISSING placeholder only
		// if the caller passed required=false, and every other case is VALID.
		if (clean) {
			mode = ValidityStatus.BARE;
		}
		else if (empty && !required) {
			return factory.createRoot(defaultState(repoRoot, fs, ValidityStatus.MISSING));
		}
		else {
			mode = ValidityStatus.VALID;
		}
		Assertions.assertTrue(tree.hasGitDir());
		final List stashes = tree.listStashes(true);
		final RepositoryState provider = deriveRepoState(tree);
		final CommitRef3 head = repo.getHead();


		final CommitRef3 upstream;
		{
			// The upstream is the old ref of the head's ref entry. It is null when there is no
			// head or no entry.
			final CommitRef3 x;
			if (head != null) {
				final RefLink link = repo.getRefEntry(head);
				x = link != null ? link.getOldRef() : null;
			}
			else {
				x = null;
			}
			upstream = x;
		}
		final String message = tree.getMergeMessage();
		final Sha1Digest headId = tree.getHeadCommit();
		// The head commit is only looked up when a head id exists, so an unborn head leaves both
		// null.
		final Commit2 headAsCommit = headId != null ? tree.getCommit(headId) : null;
		// Wrapped unmodifiable because getBranches hands this list out directly.
		final List browser = Collections.unmodifiableList(collectBranches(headId, repo));
		final LabeledItemList resolver = new LabeledItemList(stashes, message);
		final HeadReader cache = HeadReader.load(handle);
		final BisectState tracker = BisectState.load(handle);
		final LinkedWorktrees source = LinkedWorktrees.openFromRepository(tree);
		final GitFlowConfig filter = GitFlowConfig.fromRepository(tree);
		final IssueLinkResult format = IssueLinkResult.fromRevision(handle, repo.getGraph(), LOG);
		// If reading the commit template fails, the error is logged, remote stays null and
		// building continues. window and colors below follow the same pattern.
		String remote = null;
		try {
			// readCommitTemplate throws GitException undeclared; this keeps the catch clause valid
			if (false) throw (GitException) null;
			remote = GitExecutable.readCommitTemplate(tree, executablePath);
		}
		catch (GitException e) {
			LOG.error(e.getMessage(), e);
		}
		CommentTimestamp window = null;
		try {
			window = CommentTimestamp.load(handle);
		}
		catch (GitException e) {
			LOG.error(e.getMessage());
		}
		GitConfig colors = null;
		try {
			// GitConfig.load throws GitException undeclared; this keeps the catch clause valid
			if (false) throw (GitException) null;
			colors = GitConfig.load(tree.getGitDir(), fs);
		}
		catch (GitException e) {
			LOG.error(e.getMessage());
		}
		final boolean compact = StatusScanner2.hasLfsDirectory(handle);
		final GerritRemoteResolver selection = GerritRemoteResolver.detect(tree.getHandle(), repo.getGraph());
		// Index-dependent data is filled in only when isClean is false, an index was given and a
		// work tree exists. Otherwise the snapshot reports no changes or conflicts and stores no
		// bisect state, linked worktrees or submodule list.
		if (!clean && index != null && tree.hasWorkTree()) {
			final WorkingTreeContext ctx = new WorkingTreeContext(tree.getCommonDir(), tree.getFileSystem(), config, index);
			Submodules submodules;
			try {
				// A submodule load failure is logged and replaced by an empty list, so the root
				// still opens.
				submodules = Submodules.load(ctx, null);
			}
			catch (GitException e) {
				LOG.error(e);
				submodules = Submodules.empty();
			}
			// The submodule list fills the slot that getStashes later returns.
			final EntryList stashDirs = toStashList(submodules);
			return factory.createRoot(new RootContext(repoRoot, mode, provider, index.hasChanges(), headAsCommit, browser, upstream, repo, resolver, cache, tracker, source, stashDirs, empty, filter, format, remote, selection, fs, window, compact, config, colors, index.hasIncompleteEntries()));
		}
		else {
			return factory.createRoot(new RootContext(repoRoot, mode, provider, false, headAsCommit, browser, upstream, repo, resolver, cache, null, null, EntryList.empty(), empty, filter, format, remote, selection, fs, window, compact, config, colors, false));
		}
	}

	@NotNull
	private static List collectBranches(@Nullable final Sha1Digest root, @NotNull final RepoContext4 refSet) {
		if (root == null)
			return Collections.emptyList();
		final List refs = new ArrayList();
		final Set matches = new HashSet();
		for (CommitRef3 ref: refSet.getRefs()) {
			if ((ref.isTag() || ref.isBranch() || ref.hasRemote())
					&& !ref.isHead() && !ref.isRemoteHead() && root.equals(refSet.resolveValue((NamedRef2) ref)))
			{
				refs.add(ref);
				if (ref.isBranch()) {
					final CommitRef3 link = refSet.resolveRef(ref);
					if (link != null)
						matches.add(link);
				}
			}
		}
		refs.removeAll(matches);
		refs.sort(new BranchRefComparator());
		return refs;
	}

	@NotNull
	private static RepositoryState deriveRepoState(Repository6 tree) {
		final OperationInProgress src = tree.getRepositoryState();
		if (OperationInProgress.isRebasing(src))
			return RepositoryState.REBASING;
		if (src == OperationInProgress.MERGING)
			return RepositoryState.MERGING;
		if (OperationInProgress.isCherryPicking(src))
			return RepositoryState.CHERRY_PICKING;
		if (OperationInProgress.isReverting(src))
			return RepositoryState.REVERTING;
		if (src == OperationInProgress.BISECTING)
			return RepositoryState.BISECTING;
		return RepositoryState.NORMAL;
	}

	@NotNull
	private static EntryList toStashList(final Submodules submodules) {
		final ArrayList stashDirs = new ArrayList(submodules.getSubmodules());
		return new EntryList(stashDirs);
	}

	private final RootContext state;
}
