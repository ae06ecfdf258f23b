/*
 * Wraps one repository for running git. The constructor opens a session from the context's tree
 * factory. execute runs each command through the shared git executable and reopens the session's
 * handle on both sides. The create methods build command objects that take this client as their
 * GitCommandRunner, and most of them call checkValid first, so they fail with GitStateException
 * once the session is invalid. close releases the session; isClosed only reports that it ran.
 */
package norterex;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryClient implements Closeable, GitCommandRunner {
	private static final Logger2 LOG = Log.getLogger("norterex.repository");
	private final RepoPaths repository;
	/**
	 * Scan settings passed on to each ScanFilter that getWorkTree builds.
	 */
	private final ScanCache settings;
	@NotNull
	private final GitExecutable gitExecutable;
	private final TempPathProvider refs;
	/**
	 * Session opened in the constructor from the context's pool. execute, openRepository and most
	 * factories use it, and close releases it.
	 */
	private final Repository6 session;
	private final ClientContext environment;
	private final RepositoryClientFactory factory;
	/**
	 * Set by close after the session is released; nothing in this class reads it except isClosed.
	 */
	private boolean closed;

	/**
	 * Copies the executable and the temp path provider out of the context, then opens the session.
	 * A nonzero priority needs a LockingRepositoryOpener pool; with any other pool it drops to 0
	 * with a warning, so priority 5 with a plain factory opens the session the same way as
	 * priority 0.
	 */
	public RepositoryClient(@NotNull RepoPaths repository, @NotNull ClientContext environment, @NotNull RepositoryClientFactory factory, @NotNull ScanCache settings, int priority) {
		this.environment = environment;
		this.factory = factory;
		this.repository = repository;
		this.settings = settings;
		this.gitExecutable = environment.getGitExecutable();
		this.refs = environment.getRefs();

		RepositoryTreeFactory pool = environment.getPool();
		if (priority != 0 && !(pool instanceof LockingRepositoryOpener)) {
			priority = 0;
			LOG.warn("Can't set priority for pool " + pool);
		}

		Path repositoryPath = repository.getRootPath();
		// The lock comes from the executable for this repository's root and is handed to whichever
		// open call follows.
		TreeChecker lock = environment.getGitExecutable().newLockFor(repositoryPath);
		if (priority != 0) {
			this.session = ((LockingRepositoryOpener) pool).open(repositoryPath, priority, lock);
		} else {
			this.session = pool.open(repositoryPath, lock);
		}

	}

	@NotNull
	public Executor getExecutor() {
		return this.gitExecutable.getExecutor();
	}

	@Override
	@Nullable
	public String getVersionString() throws Cancellation, ExecutableException {
		return this.gitExecutable.getVersion();
	}

	@Override
	public int execute(@NotNull CommandLine commandLine, @NotNull Path path, @Nullable Consumer consumer, @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream stdin, @Nullable RemoteLocation location, @Nullable Flag flag, @NotNull OutputListener listener, boolean checkStatus) throws GitException {
		// The handle is reopened before the git process starts and again after it exits. If the
		// executable throws, the second reopen is skipped and the exception propagates.
		this.session.reopenHandle();
		// No extra environment entries are passed; checkStatus is forwarded as given, and the exit
		// code is returned unchanged.
		int exitCode = this.gitExecutable.execute(commandLine, path, consumer, stdout, stderr, stdin, location, flag, listener, Collections.emptyList(), checkStatus);
		this.session.reopenHandle();
		return exitCode;
	}

	@Override
	public void close() {
		// closed is set only after release returns, so if release throws, isClosed keeps reporting
		// false.
		this.session.release();
		this.closed = true;
	}

	public RepoPaths getRepository() {
		return this.repository;
	}

	public Path getPath() {
		return this.repository.getRootPath();
	}

	@NotNull
	public GitExecutable getGitExecutable() {
		return this.gitExecutable;
	}

	@NotNull
	public TempPathProvider getRefs() {
		return this.refs;
	}

	/**
	 * Returns the session's isLayoutValid result directly; unlike openRepository, it runs no
	 * validity check first.
	 */
	public boolean isBare() {
		return this.session.isLayoutValid();
	}

	/**
	 * checkValid runs before the session is returned, so callers get GitStateException instead of
	 * an invalid session.
	 */
	public Repository6 openRepository() throws GitStateException {
		this.session.checkValid();
		return this.session;
	}

	public ClientContext getEnvironment() {
		return this.environment;
	}

	public boolean isClosed() {
		return this.closed;
	}

	/**
	 * Builds a new ScanFilter on every call from the validated session, the executable and the
	 * scan settings. A repository without a working tree raises GitException naming the session
	 * directory.
	 */
	public ScanFilter getWorkTree() throws GitException {
		Repository6 repository = openRepository();
		if (!repository.hasWorkTree()) {
			throw new GitException("Repository " + this.session.getDirectory() + " has no working tree.");
		}
		return new ScanFilter(repository, this.gitExecutable, this.settings);
	}

	public RepositoryClientFactory getFactory() {
		return this.factory;
	}

	/**
	 * Skips the session validity check and only builds the command, as do the two branch factories
	 * below and the factories from createFlowCommand on.
	 */
	public AddCommand createAddCommand() {
		return new AddCommand(this.repository, this, this.refs);
	}

	/**
	 * Branch and tag commands receive the root path rather than the RepoPaths object.
	 */
	public BranchCreateCommand createBranchCommand() {
		return new BranchCreateCommand(getPath(), this);
	}

	public BranchDeleteCommand createBranchDeleteCommand() {
		return new BranchDeleteCommand(getPath(), this);
	}

	/**
	 * From here through createLsFilesCommand, every factory calls checkValid first, so none of
	 * them hands out a command for an invalid session.
	 */
	public BranchRenameCommand createBranchRenameCommand() throws GitStateException {
		this.session.checkValid();
		return new BranchRenameCommand(getPath(), this);
	}

	public SetUpstreamCommand createSetUpstreamCommand() throws GitStateException {
		this.session.checkValid();
		return new SetUpstreamCommand(getPath(), this);
	}

	/**
	 * Unlike the commands that run git, this one receives only the session.
	 */
	public BranchConfigRemover createBranchConfigRemover() throws GitStateException {
		this.session.checkValid();
		return new BranchConfigRemover(this.session);
	}

	/**
	 * Depth may be null. The filter gets the pool, the executor and the executable itself, rather
	 * than this client as its runner.
	 */
	public GitCatFilter createCatFilter(@Nullable Integer depth) throws GitStateException {
		this.session.checkValid();
		return new GitCatFilter(this.session, depth, this.gitExecutable, this.environment.getPool(), getExecutor());
	}

	/**
	 * Commands that also take the session or the temp path provider, such as checkout, merge,
	 * reset and stash, get this client's own instances.
	 */
	public GitCheckoutCommand createGitCheckoutCommand() throws GitStateException {
		this.session.checkValid();
		return new GitCheckoutCommand(this.repository, this, this.session, this.refs);
	}

	public CherryPickCommand createCherryPickCommand() throws GitStateException {
		this.session.checkValid();
		return new CherryPickCommand(this.repository, this);
	}

	public CleanCommand createCleanCommand() throws GitStateException {
		this.session.checkValid();
		return new CleanCommand(this.repository, this);
	}

	public CommitCommand createCommitCommand() throws GitStateException {
		this.session.checkValid();
		return new CommitCommand(this.repository, this, this.refs);
	}

	public CountObjectsCommand createCountObjectsCommand() throws GitStateException {
		this.session.checkValid();
		return new CountObjectsCommand(this.repository, this);
	}

	public WorkTreeCommand createWorkTreeCommand() throws GitStateException {
		this.session.checkValid();
		return new WorkTreeCommand(this.repository, this);
	}

	public RemoteFetch createRemoteFetch() throws GitStateException {
		this.session.checkValid();
		return new RemoteFetch(this.repository, this, this.session);
	}

	public PackRefsCommand createPackRefsCommand() throws GitStateException {
		this.session.checkValid();
		return new PackRefsCommand(this.repository, this);
	}

	public GarbageCollect createGarbageCollect() throws GitStateException {
		this.session.checkValid();
		return new GarbageCollect(this.repository, this);
	}

	public LfsCommand createLfsCommand() throws GitStateException {
		this.session.checkValid();
		return new LfsCommand(this.repository, this);
	}

	public MergeCommand createMergeCommand() throws GitStateException {
		this.session.checkValid();
		return new MergeCommand(this.repository, this, this.session, this.refs);
	}

	public DetachedMergeCommand createDetachedMergeCommand() throws GitStateException {
		this.session.checkValid();
		return new DetachedMergeCommand(this.repository, this, this.session, this.refs);
	}

	public MoveCommand createMoveCommand() throws GitStateException {
		this.session.checkValid();
		return new MoveCommand(this.repository, this);
	}

	public GitPushCommand createGitPushCommand() throws GitStateException {
		this.session.checkValid();
		return new GitPushCommand(this.repository, this, this.session);
	}

	/**
	 * Rebase receives only this client, without the RepoPaths object.
	 */
	public RebaseCommand createRebaseCommand() throws GitStateException {
		this.session.checkValid();
		return new RebaseCommand(this);
	}

	public ReadTreeCommand createReadTreeCommand() throws GitStateException {
		this.session.checkValid();
		return new ReadTreeCommand(this.repository, this);
	}

	public RemoteCommand createRemoteCommand() throws GitStateException {
		this.session.checkValid();
		return new RemoteCommand(this.repository, this);
	}

	public RmCommand createRmCommand() throws GitStateException {
		this.session.checkValid();
		return new RmCommand(this.repository, this, this.refs);
	}

	public ResetCommand createResetCommand() throws GitStateException {
		this.session.checkValid();
		return new ResetCommand(this.repository, this, this.session, this.refs);
	}

	public RevertCommand createRevertCommand() throws GitStateException {
		this.session.checkValid();
		return new RevertCommand(this.repository, this);
	}

	public SubmoduleCommand createSubmoduleCommand() throws GitStateException {
		this.session.checkValid();
		return new SubmoduleCommand(this.repository, this, this.session);
	}

	public StageOperation createStageOperation() throws GitStateException {
		this.session.checkValid();
		return new StageOperation(this.repository, this, this.session, this.refs);
	}

	public StashCommand createStashCommand() throws GitStateException {
		this.session.checkValid();
		return new StashCommand(this.repository, this, this.session, this.refs);
	}

	public SubtreeCommand createSubtreeCommand() throws GitStateException {
		this.session.checkValid();
		return new SubtreeCommand(this.repository, this);
	}

	public TagCreateCommand createTagCreateCommand() throws GitStateException {
		this.session.checkValid();
		return new TagCreateCommand(getPath(), this, this.refs);
	}

	public TagDeleteCommand createTagDeleteCommand() throws GitStateException {
		this.session.checkValid();
		return new TagDeleteCommand(getPath(), this);
	}

	public IndexCommand createIndexCommand() throws GitStateException {
		this.session.checkValid();
		return new IndexCommand(this.repository, this);
	}

	public RefCommand createRefCommand() throws GitStateException {
		this.session.checkValid();
		return new RefCommand(this.repository, this);
	}

	public HashObject createHashObject() throws GitStateException {
		this.session.checkValid();
		return new HashObject(this.repository, this);
	}

	public LsFilesCommand createLsFilesCommand() throws GitStateException {
		this.session.checkValid();
		return new LsFilesCommand(this.repository, this);
	}

	/**
	 * The flow, bisect, commit-tree and linked worktree factories build their commands without
	 * checking the session.
	 */
	public FlowCommand createFlowCommand() {
		return new FlowCommand(this.repository, this);
	}

	public BisectCommand createBisectCommand() {
		return new BisectCommand(this.repository, this);
	}

	public CommitTreeCommand createCommitTreeCommand() {
		return new CommitTreeCommand(this.repository, this, this.refs);
	}

	/**
	 * Equivalent to createLinkedWorktreeCommand with a null path.
	 */
	public LinkedWorktreeCommand createLinkedWorktreeCommand() {
		return createLinkedWorktreeCommand((Path) null);
	}

	/**
	 * A null path is passed through to the command unchanged.
	 */
	public LinkedWorktreeCommand createLinkedWorktreeCommand(@Nullable Path path) {
		return new LinkedWorktreeCommand(this.repository, path, this);
	}
}
