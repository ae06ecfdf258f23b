package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Repository6 {

    private static final Logger2 LOG = Log.getLogger("norterex.repository");

    public static final FsPath LFS = FsPath.fromPath("lfs");

    /**
     * Checks only the given directory, not its parents.
     */
    public static boolean isRepository(Path dir, ConfigContext fs) {
        if (dir == null) {
            return false;
        }

        boolean searchUpwards = false;
        return isRepositoryChecked(dir, fs, searchUpwards);
    }

    /**
     * Tests if the specified directory looks like a Git working tree or a bare Git repository.
     *
     * @param dir The path to examine.
     * @return <code>true</code> if the specified directory looks like a Git repository.
     */
    public static boolean isRepository(Path dir) {
        if (dir == null) {
            return false;
        }

        // .git directory?
        if (Files.isRegularFile(dir.resolve(".git/config")) && isGitDir(dir.resolve(".git"))) {
            return true;
        }

        // Gitdir file?
        if (Files.isRegularFile(dir.resolve(".git"))) {
            return true;
        }

        // Bare repo?
        if (Files.isRegularFile(dir.resolve("config")) && isGitDir(dir)) {
            return true;
        }

        return false;
    }

    public static boolean isGitDir(@NotNull Path path) {
        if (path == null) {
            failNullCheck(0);
        }

        // Both refs and objects must be directories; a missing one makes the check false.
        return Files.isDirectory(path.resolve("refs")) && Files.isDirectory(path.resolve("objects"));
    }

    public static Path resolvePath(Path parent, String path) throws IOException {
        // An unparsable string becomes an IOException; absolute input is returned as is, relative
        // input is resolved under parent and normalized.
        Path result = PathUtils.toPathOrNull(path);
        if (result == null) {
            throw new IOException("Invalid path " + path);
        }

        if (result.isAbsolute()) {
            return result;
        }

        return PathUtils.resolveChild(parent, path).normalize();
    }

    /**
     * Locked means an operation in progress (when checkState is set) or an index.lock or HEAD.lock
     * file in the admin directory; a GitException is logged and reported as not locked.
     */
    public static boolean isLocked(Path root, boolean checkState, ConfigContext fs) {
        try {
            // the calls below throw GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            Path workdir = GitRepository.findWorkingTree(root, fs);
            if (checkState) {
                OperationInProgress state;
                // The handle is opened only to read the state and is closed right away by
                // try-with-resources.
                try (GitRepository repo = GitRepository.openRepository(root, root.resolve(".git"), fs)) {
                    state = repo.getRepositoryState();
                }

                if (state == OperationInProgress.BISECTING
                        || state == OperationInProgress.CHERRY_PICKING
                        || state == OperationInProgress.CHERRY_PICKING_COMMITTED
                        || state == OperationInProgress.MERGING
                        || state == OperationInProgress.REBASING_INTERACTIVE
                        || state == OperationInProgress.REBASING_MERGE
                        || state == OperationInProgress.REBASING_REBASING
                        || state == OperationInProgress.REVERTING
                        || state == OperationInProgress.REVERTING_COMMITTED) {
                    return true;
                }
            }

            // simply check lock files
            if (workdir == null) {
                return false;
            }
            Path adminDir = GitRepository.requireAdminDir(workdir, GitExecutable.homePath());
            Path indexLock = adminDir.resolve("index.lock");
            Path headLock = adminDir.resolve("HEAD.lock");
            return Files.isRegularFile(indexLock) || Files.isRegularFile(headLock);
        } catch (GitException e) {
            LOG.warn(e.getMessage());
        }
        return false;
    }

    /**
     * Gets the configuration of the repository at the specified path, or the global configuration if there is none.
     *
     * @param path       The path at which to find the repository.
     * @param fileSystem The configuration context for opening the repository, never {@code null}.
     * @return The configuration.
     */
    @NotNull
    public static synchronized WritableConfig open(@Nullable Path path, @NotNull ConfigContext fileSystem) {
        if (fileSystem == null) {
            failNullCheck(1);
        }

        // The global config is read first so the repository config, when present, is layered on
        // top of it.
        WritableConfig mainRepo = GitRepository.getGlobalConfig(fileSystem);

        Path workTree = null;
        if (path != null) {
            workTree = GitRepository.findWorkingTree(path, fileSystem);
        }

        if (workTree != null) {
            // Load the repository's config file on top of the global configuration
            Path gitDir = GitRepository.requireAdminDir(workTree, GitExecutable.homePath());
            WritableConfig repositoryAnswerRepo = WritableConfig.openWorktree(mainRepo, gitDir.resolve("config"), fileSystem);
            repositoryAnswerRepo.reload();
            if (repositoryAnswerRepo == null) {
                failNullCheck(2);
            }
            return repositoryAnswerRepo;
        } else {
            if (mainRepo == null) {
                failNullCheck(3);
            }
            return mainRepo;
        }
    }

    @Nullable
    public static Sha1Digest readConfigSha(@NotNull Path direction, @NotNull GitRepository info) throws GitException {
        if (direction == null) {
            failNullCheck(4);
        }
        if (info == null) {
            failNullCheck(5);
        }

        return GitRepository.resolveReplacement(readSha(direction), info);
    }

    public static boolean isAutoCrlf(GitRepository repo) {
        AutoCrlfMode mode = getAutoCrlfValue(repo, "core", "autocrlf");
        return mode == AutoCrlfMode.TRUE || mode == AutoCrlfMode.INPUT;
    }

    public static boolean getConfigBoolean(@NotNull GitRepository info, @NotNull String section, @NotNull String key,
                                           boolean defaultValue) {
        if (info == null) {
            failNullCheck(6);
        }
        if (section == null) {
            failNullCheck(7);
        }
        if (key == null) {
            failNullCheck(8);
        }

        // Section and key must not hold NUL characters.
        Assertions.assertTrue(!section.contains("\0"));
        Assertions.assertTrue(!key.contains("\0"));

        // An unreadable config gives false, not defaultValue.
        try {
            return info.getConfig().getBoolean(section, key, defaultValue);
        } catch (GitConfigException w) {
            return false;
        }
    }

    /**
     * The working tree's directory.
     */
    private final Path directory;

    /**
     * The repository factory that created this instance.
     */
    private final RepositoryTreeFactory factory;

    /**
     * The packed-refs reader passed to the repository handle.
     */
    @NotNull
    private final PackedRefsReader storage;

    /**
     * The listener passed to the repository handle.
     */
    @NotNull
    private final TreeChecker listener;

    /**
     * The .git path.
     */
    private final Path gitDir;

    private final Path commonDir;

    /**
     * The file system that the repository exists on.
     */
    @NotNull
    private final ConfigContext fileSystem;

    /**
     * Provider for the working tree's index.
     */
    @NotNull
    private final RepoIndexProvider indexProvider;

    /**
     * Handle to the Git repository.
     */
    @Nullable
    private GitRepository handle;

    /**
     * Constructs a new Git repository proxy.
     *
     * @param directory     The working tree's directory.
     * @param parent        The repository factory that created this instance.
     * @param fileSystem    The file system that the repository exists on.
     * @param indexProvider Provider for the working tree's index.
     * @param storage       The packed-refs reader passed to the repository handle.
     * @param listener      The listener passed to the repository handle.
     */
    Repository6(@NotNull Path directory, @NotNull RepositoryTreeFactory parent, @NotNull ConfigContext fileSystem,
                @NotNull RepoIndexProvider indexProvider, @NotNull PackedRefsReader storage,
                @NotNull TreeChecker listener) {
        if (directory == null) {
            failNullCheck(9);
        }
        if (parent == null) {
            failNullCheck(10);
        }
        if (fileSystem == null) {
            failNullCheck(11);
        }
        if (indexProvider == null) {
            failNullCheck(12);
        }
        if (storage == null) {
            failNullCheck(13);
        }
        if (listener == null) {
            failNullCheck(14);
        }

        this.directory = directory;
        this.factory = parent;
        this.storage = storage;
        this.listener = listener;

        // Try to find the actual admin directory, this can fail when the Repository instance is for a nonexistent working tree
        Path directoryFinal;
        Path gitDir1;
        try {
            // the calls below throw GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            RepositoryLayout openResult = RepositoryLayout.openRepositoryAllowingMissing(directory,
                    fileSystem.getDir(), true);
            directoryFinal = openResult.getWorktreeDir();
            gitDir1 = openResult.getGitDir();
        } catch (GitException e) {
            LOG.warn("No admin directory at " + directory + ": " + e.getMessage());
            if (LOG.isDebugEnabled()) {
                LOG.debug(e.getMessage(), e);
            }
            directoryFinal = directory;
            gitDir1 = null;
        }
        // commonDir holds the resolved working tree directory, or the given directory if
        // resolution failed.
        commonDir = directoryFinal;
        gitDir = gitDir1;

        this.fileSystem = fileSystem;
        this.indexProvider = indexProvider;
    }

    /**
     * Gets the working tree's directory.
     *
     * @return The working tree's directory, never {@code null}.
     */
    @NotNull
    public final Path getDirectory() {
        Path directory1 = this.directory;
        if (directory1 == null) {
            failNullCheck(15);
        }
        return directory1;
    }

    /**
     * Releases the repository.
     */
    public final void release() {
        factory.close(this);
    }

    /**
     * Closes any existing handle to the Git repository.
     */
    synchronized void closeHandle() {
        if (handle != null) {
            handle.close();
            handle = null;
        }
    }

    /**
     * Checks whether this repository instance has a Git directory.
     *
     * @return {@code true} if this repository has a Git directory, {@code false} otherwise.
     */
    public final boolean hasGitDir() {
        // False when the constructor could not find an admin directory.
        return gitDir != null;
    }

    /**
     * Checks whether the admin directory is valid.
     */
    public boolean isLayoutValid() {
        // Cheaper than checkValid: returns false instead of throwing.
        return gitDir != null && GitRepository.isValidAdminDir(commonDir, gitDir, fileSystem);
    }

    /**
     * Gets the Git directory.
     *
     * @return The Git directory, never {@code null}.
     */
    @NotNull
    public final Path getGitDir() {
        Path result = Assertions.requireNotNull(gitDir);
        if (result == null) {
            failNullCheck(16);
        }
        return result;
    }

    /**
     * Gets the common directory.
     *
     * @return The common directory, never {@code null}.
     */
    @NotNull
    public final Path getCommonDir() {
        Path result = Assertions.requireNotNull(commonDir);
        if (result == null) {
            failNullCheck(17);
        }
        return result;
    }

    /**
     * Gets the file system that the repository exists on.
     *
     * @return The file system, never {@code null}.
     */
    @NotNull
    public ConfigContext getFileSystem() {
        ConfigContext fileSystem1 = this.fileSystem;
        if (fileSystem1 == null) {
            failNullCheck(18);
        }
        return fileSystem1;
    }

    /**
     * Performs a sanity check on the repository's path.
     *
     * @throws GitStateException If repository in this path is invalid.
     */
    public void checkValid() throws GitStateException {
        // The debug log carries a fresh exception only to record the calling stack.
        if (gitDir == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Repository '" + directory + "' is not valid.", new Exception());
            }
            throw new GitStateException(directory, null);
        }

        try {
            GitRepository.checkAdminDir(commonDir, gitDir, fileSystem);
        } catch (GitException e) {
            throw new GitStateException(directory, e);
        }
    }

    /**
     * Gets a snapshot of the staging area (aka 'index').
     *
     * @return A snapshot of the staging area; or <code>null</code> if the repository is bare.
     */
    @Nullable
    public RepoIndex getIndex() {
        // Opens the handle if needed; bare repositories have no index.
        if (getHandle().isBare()) {
            return null;
        }

        return indexProvider.resolve(getHandle());
    }

    /**
     * Re-opens the handle to the Git repository, if there is one.
     */
    public synchronized void reopenHandle() {
        if (handle != null) {
            handle.reopen();
        }
    }

    /**
     * Gets the handle to the repository.
     *
     * @return The repository handle, never {@code null}.
     */
    @NotNull
    public synchronized GitRepository getHandle() {
        // The handle is opened lazily on first use and kept until closeHandle; both methods are
        // synchronized on this instance.
        if (handle == null) {
            handle = GitRepository.openRepositoryWith(commonDir, gitDir, fileSystem, listener, storage);
        }
        GitRepository handle1 = this.handle;
        if (handle1 == null) {
            failNullCheck(19);
        }
        return handle1;
    }

    /**
     * Gets the repository state, as stored in the Git admin directory (e.g. whether a merge was started, etc.).
     *
     * @return The current repository state; or <code>null</code>.
     */
    @Nullable
    public OperationInProgress getRepositoryState() {
        Assertions.requireNotNull(gitDir);

        return getHandle().getRepositoryState();
    }

    /**
     * Determine whether this repository is empty (i.e. there is no commits at all).
     *
     * @return <code>true</code> if this is an empty repository, otherwise <code>false</code>.
     * @throws RepositoryException If a problem occurs.
     */
    public boolean isEmpty() throws RepositoryException {
        Assertions.requireNotNull(gitDir);

        GitRepository handle = getHandle();
        // Not empty as soon as HEAD resolves; otherwise empty only if there are no refs at all.
        if (handle.resolveHead() != null) {
            return false;
        }

        return handle.listRefs().size() == 0;
    }

    /**
     * Gets the current branch from the HEAD state.
     *
     * @return The current branch, or <code>null</code> if there is no HEAD state.
     * @throws RepositoryException If a problem occurs.
     */
    @Nullable
    public CommitRef3 getCurrentBranch() throws RepositoryException {
        Assertions.requireNotNull(gitDir);

        HeadInfo headState = getHeadState();
        return headState != null ? headState.getRef() : null;
    }

    /**
     * Gets the state of the current HEAD, e.g. which commit it points to and which branch is checked out.
     *
     * @return The current HEAD, or <code>null</code> if the commit or the branch is unknown.
     * @throws RepositoryException If a problem occurs.
     */
    @Nullable
    public HeadInfo getHeadState() throws RepositoryException {
        Assertions.requireNotNull(gitDir);

        Pair2 revHead = getHandle().readHeadState(false);
        Sha1Digest info = (Sha1Digest) revHead.second;
        CommitRef3 head = (CommitRef3) revHead.first;

        // Both commit and branch must be known, otherwise no state is returned.
        if (info == null || head == null) {
            return null;
        }

        return new HeadInfoImpl(info, head);
    }

    /**
     * Gets the message suggested for a merge commit.
     *
     * @return The merge message, or {@code null} if no message is available.
     * @throws GitException If an error occurs.
     */
    @Nullable
    public String getMergeMessage() throws GitException {
        return readFile("MERGE_MSG");
    }

    /**
     * Sets the merge commit message.
     *
     * @param text The merge commit message, or {@code null} to delete it.
     * @throws GitException If the message could not be written.
     */
    public void setMergeMessage(@Nullable String text) throws GitException {
        writeMessageFile(text, "MERGE_MSG");
    }

    public List listStashes(boolean short2) throws RepositoryException {
        GitRepository handle = getHandle();
        return handle.getMergeHeads(short2);
    }

    /**
     * Gets the message suggested for a squash commit.
     *
     * @return The squash message, or {@code null} if no message is available.
     * @throws GitException If an error occurs.
     */
    @Nullable
    public String getSquashMessage() throws GitException {
        return readFile("SQUASH_MSG");
    }

    /**
     * Sets the squash commit message.
     *
     * @param text The squash commit message, or {@code null} to delete it.
     * @throws GitException If the message could not be written.
     */
    public void setSquashMessage(@Nullable String text) throws GitException {
        writeMessageFile(text, "SQUASH_MSG");
    }

    /**
     * Resolves the current HEAD commit of the repository.
     *
     * @return The current repository head, or {@code null} if it cannot be resolved.
     */
    @Nullable
    public Sha1Digest getHeadCommit() {
        Assertions.requireNotNull(gitDir);

        return resolveCommit(CommitRef3.HEAD);
    }

    /**
     * Resolves the current HEAD commit of the repository.
     *
     * @return The current repository head, never {@code null}.
     * @throws GitException If head cannot be resolved.
     */
    @NotNull
    public Sha1Digest getRequiredHead() throws GitException {
        Assertions.requireNotNull(gitDir);

        Sha1Digest result = getHeadCommit();
        if (result == null) {
            throw new GitException("Could not resolve HEAD.");
        }

        if (result == null) {
            failNullCheck(20);
        }
        return result;
    }

    /**
     * The commit that the working tree is based on, its HEAD.
     *
     * @throws GitException If head cannot be resolved.
     */
    @NotNull
    public Sha1Digest getWorkingTreeId() throws GitException {
        return getRequiredHead();
    }

    /**
     * Resolve a commit in the repository.
     *
     * @param reference The reference to resolve.
     * @return The digest of the commit, or <code>null</code> if the reference cannot be resolved.
     */
    @Nullable
    public Sha1Digest resolveCommit(@NotNull NamedRef2 reference) {
        if (reference == null) {
            failNullCheck(21);
        }
        Assertions.requireNotNull(gitDir);

        // A reference that already carries a digest is returned without touching the repository;
        // any other kind is cast to CommitRef3 and resolved.
        if (reference instanceof DigestLabel) {
            return ((DigestLabel) reference).getDigest();
        }

        CommitRef3 branch = (CommitRef3) reference;
        return getHandle().resolveRevision(branch);
    }

    /**
     * Resolve a commit in the repository.
     *
     * @param reference The name of the branch of the repository.
     * @return The digest of the commit.
     * @throws GitException If reference cannot be resolved.
     */
    public Sha1Digest requireCommit(@NotNull NamedRef2 reference) throws GitException {
        if (reference == null) {
            failNullCheck(22);
        }
        Assertions.requireNotNull(gitDir);

        Sha1Digest result = resolveCommit(reference);
        if (result == null) {
            throw new GitException("Could not resolve commit '" + reference.getName() + "'.");
        }

        return result;
    }

    /**
     * Resolve a tree reference in the repository.
     *
     * @param name The reference to resolve.
     * @return The digest of the commit, or <code>null</code> if the reference cannot be resolved.
     * @throws GitException If the reference could not be read.
     */
    @Nullable
    public Sha1Digest resolveName(@NotNull TreeRef name) throws GitException {
        if (name == null) {
            failNullCheck(23);
        }
        Assertions.requireNotNull(gitDir);

        return getHandle().resolveTreeRef(name);
    }

    /**
     * Checks if the repository has an object with the given digest.
     *
     * @param hash The object digest.
     * @return True if the repository has that object, false otherwise.
     */
    public boolean hasObject(@NotNull Sha1Digest hash) {
        if (hash == null) {
            failNullCheck(24);
        }
        Assertions.requireNotNull(gitDir);

        return getHandle().tryReadCommit(hash) != null;
    }

    /**
     * Loads a commit from the repository.
     *
     * @param hash The object digest.
     * @return The requested commit, never <code>null</code>.
     * @throws GitException If the commit could not be read or was not found.
     */
    @NotNull
    public Commit2 getCommit(@NotNull Sha1Digest hash) throws GitException {
        if (hash == null) {
            failNullCheck(25);
        }

        Commit2 commit = loadCommit(hash);
        if (commit == null) {
            throw new GitException("Commit '" + hash + "' was not found in repository.");
        }

        if (commit == null) {
            failNullCheck(26);
        }
        return commit;
    }

    /**
     * Gets the HEAD digest of some nested submodule.
     *
     * @param directory The dir of the submodule.
     * @return The submodule's commit, or <code>null</code> if there is no index or no submodule entry.
     */
    @Nullable
    public Sha1Digest getSubmoduleHead(@NotNull FsPath directory) {
        if (directory == null) {
            failNullCheck(27);
        }
        Assertions.requireNotNull(gitDir);

        RepoIndex index = getIndex();
        if (index == null) {
            return null;
        }

        TreeFinder snapshot = index.newTreeFinder(false);
        PathCommit entry = snapshot.getTypeAndMode(directory, ConflictStage.FULLY_MERGED);
        // Only gitlink entries, i.e. submodules, yield a commit.
        if (entry != null && entry.getPath() == GitFileMode.GITLINK) {
            return entry.getCommit();
        }

        return null;
    }

    /**
     * Determines if the Git repository has a working tree.
     */
    public boolean hasWorkTree() {
        return commonDir != null;
    }

    /**
     * Resolves a path at the given revision.
     *
     * @param directory      The relative-path of path to use.
     * @param revisionOrRref The revision to search in
     * @return The resolved path.
     * @throws GitException If the revision or the path could not be resolved.
     */
    @NotNull
    public FsPath resolvePathId(@NotNull FsPath directory, @NotNull NamedRef2 revisionOrRref)
            throws GitException {
        if (directory == null) {
            failNullCheck(28);
        }
        if (revisionOrRref == null) {
            failNullCheck(29);
        }

        // The root needs no lookup and is returned without resolving the revision.
        if (directory.isRoot()) {
            if (directory == null) {
                failNullCheck(30);
            }
            return directory;
        }

        Sha1Digest commit = resolveCommit(revisionOrRref);
        if (commit == null) {
            throw new GitException("Could not resolve '" + revisionOrRref + "'.");
        }

        TreeEntryRef treeEntryRef = getHandle().lookupTreeEntry(directory, true, getCommit(commit).getTree(),
                true
        );
        if (treeEntryRef == null) {
            throw new GitException(
                    "Path '" + directory + "' not found at " + revisionOrRref.getName() + ".");
        }

        FsPath node = treeEntryRef.getNode();
        if (node == null) {
            failNullCheck(31);
        }
        return node;
    }

    /**
     * Reads the configured user info.
     *
     * @return The user info read from the config, can be <code>null</code>.
     */
    @Nullable
    public PersonIdent2 getConfigInfo() {
        return GitRepository.readUserIdentity(getHandle());
    }

    /**
     * Reads the configuration file.
     *
     * @return The configuration.
     */
    public WritableConfig getConfig() {
        return getHandle().getConfig();
    }

    /**
     * Returns <code>true</code> if there is no working tree or the repository is bare.
     *
     * @return <code>true</code> if there is no working tree or the repository is bare, <code>false</code> otherwise or on error.
     */
    public boolean isClean() {
        if (!hasWorkTree()) {
            return true;
        }

        // Reports whether the repository is bare; a GitException counts as not clean.
        try {
            // the calls below throw GitException undeclared; this keeps the catch clause valid
            if (false) throw (GitException) null;
            return getHandle().isBare();
        } catch (GitException e) {
            return false;
        }
    }

    @NotNull
    public Sha1Digest parseRevision(@NotNull String revstr) throws GitException {
        if (revstr == null) {
            failNullCheck(32);
        }

        Sha1Digest hash = GitRepository.resolveCommit(revstr, getHandle());

        if (hash == null) {
            failNullCheck(33);
        }
        return hash;
    }

    /**
     * Gets the repository factory that created this instance.
     *
     * @return The repository factory that created this instance.
     */
    RepositoryTreeFactory getFactory() {
        return factory;
    }

    /**
     * Reads the specified commit.
     *
     * @param hash The commit's digest.
     * @return The commit, or <code>null</code>.
     * @throws CorruptObjectException2  If the commit could not be read.
     * @throws InvalidObjectIdException If the commit could not be read.
     * @throws UnexpectedTypeException  If the commit could not be read.
     */
    @Nullable
    private Commit2 loadCommit(@NotNull Sha1Digest hash) throws CorruptObjectException2,
            InvalidObjectIdException, UnexpectedTypeException {
        if (hash == null) {
            failNullCheck(34);
        }
        Assertions.requireNotNull(gitDir);

        GitRepository handle = getHandle();
        Commit2 commit = handle.tryReadTree(hash);
        return commit;
    }

    /**
     * Reads the specified file in the Git admin directory.
     *
     * @param name The name of the file in the Git admin directory.
     * @return The file contents, or null if the file does not exist.
     * @throws GitException If an error occurs.
     */
    @Nullable
    private String readFile(@NotNull String name) throws GitException {
        if (name == null) {
            failNullCheck(35);
        }
        Assertions.requireNotNull(gitDir);

        Path file = gitDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }

        try {
            StringBuilder result = new StringBuilder();
            // Lines are joined with '\n', so CRLF endings become LF and no trailing line break is
            // kept.
            try (BufferedReader in = PathUtils.openReader(file, true)) {
                String line = in.readLine();
                while (line != null) {
                    if (result.length() > 0) {
                        result.append("\n");
                    }
                    result.append(line);
                    line = in.readLine();
                }
            }

            // Remove final line break
            if (result.length() > 0 && result.charAt(result.length() - 1) == '\n') {
                result.setLength(result.length() - 1);
            }

            return result.toString();
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * Writes the specified message to a message file in the Git admin directory.
     *
     * @param text     The file content, can be <code>null</code> to delete the file.
     * @param fileName The name of the file in the Git admin directory.
     * @throws GitException If an error occurs.
     */
    private void writeMessageFile(@Nullable String text, @NotNull String fileName) throws GitException {
        if (fileName == null) {
            failNullCheck(36);
        }
        Assertions.requireNotNull(gitDir);

        Path file = gitDir.resolve(fileName);
        // Null deletes the file instead of writing it.
        if (text == null) {
            PathUtils.deleteFile(file);
            return;
        }

        try (PrintWriter out = new PrintWriter(PathUtils.openWriter(file))) {
            // println appends the platform line separator after the text.
            out.println(text);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * Checks if the specified directory is a Git repository, and optionally searches for a repository in the directory's ancestors.
     *
     * @param dir             The directory to examine.
     * @param fileSystem      The configuration context for opening the repository, must not be {@code null}.
     * @param searchUpwards   {@code true} to search upwards in the directory hierarchy for a Git repository.
     * @return {@code true} if the specified directory is (part of) a Git repository (depending on searchUpwards).
     */
    private static boolean isRepositoryChecked(@NotNull Path dir, @NotNull ConfigContext fileSystem,
                                               boolean searchUpwards) {
        if (dir == null) {
            failNullCheck(37);
        }
        if (fileSystem == null) {
            failNullCheck(38);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Checking repository at " + dir + " (searchUpwards=" + searchUpwards + ";fs=" + fileSystem + ")");
        }

        if (searchUpwards) {
            Path detectedDir = GitRepository.findWorkingTree(dir, fileSystem);
            return detectedDir != null;
        } else {
            return GitRepository.isRepository(dir, fileSystem);
        }
    }

    /**
     * Reads the SHA from the specified file.
     *
     * @param file The file to read.
     * @return The digest.
     * @throws GitException If retrieving or reading the file failed.
     */
    @Nullable
    private static Sha1Digest readSha(@NotNull Path file) throws GitException {
        if (file == null) {
            failNullCheck(39);
        }

        if (!Files.isRegularFile(file)) {
            return null;
        }

        try (BufferedReader reader = Files.newBufferedReader(file)) {
            // Only the first line is read and trimmed; an empty file gives null, text that does
            // not parse gives a GitException naming the file.
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            try {
                return ObjectIds.parseIdChecked(line.trim());
            } catch (GitException e) {
                throw new GitException(PathUtils.getAbsolutePath(file) + " contains invalid SHA.");
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * Gets the autocrlf config value. Falls back to "false" if it cannot be read.
     *
     * @param info        The repository info object of the repository to inspect.
     * @param section     The config section name.
     * @param configKey   The config key name.
     * @return autocrlf config value.
     */
    private static AutoCrlfMode getAutoCrlfValue(@NotNull GitRepository info,
                                                 @NotNull String section, @NotNull String configKey) {
        if (info == null) {
            failNullCheck(40);
        }
        if (section == null) {
            failNullCheck(41);
        }
        if (configKey == null) {
            failNullCheck(42);
        }

        Assertions.assertTrue(!section.contains("\0"));
        Assertions.assertTrue(!configKey.contains("\0"));

        // The section and key arguments are only checked; the mode is read through
        // AutoCrlfMode.fromConfig, and a bad value falls back to FALSE.
        try {
            return AutoCrlfMode.fromConfig(info.getConfig());
        } catch (IllegalArgumentException e) {
            return AutoCrlfMode.FALSE;
        }

    }

    /**
     * Indices in the first list mark return values and throw IllegalStateException; all others
     * mark parameters and throw IllegalArgumentException with the parameter position.
     */
    private static void failNullCheck(int parameterIndex) {
        String message;
        switch (parameterIndex) {
            case 2:
            case 3:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 26:
            case 30:
            case 31:
            case 33:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        Object[] formatArgs;
        switch (parameterIndex) {
            case 1:
            case 5:
            case 7:
            case 10:
            case 29:
            case 36:
            case 38:
            case 41:
                formatArgs = new Object[]{"1"};
                break;
            case 2:
            case 3:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 26:
            case 30:
            case 31:
            case 33:
                formatArgs = new Object[0];
                break;
            case 8:
            case 11:
            case 42:
                formatArgs = new Object[]{"2"};
                break;
            case 12:
                formatArgs = new Object[]{"3"};
                break;
            case 13:
                formatArgs = new Object[]{"4"};
                break;
            case 14:
                formatArgs = new Object[]{"5"};
                break;
            default:
                formatArgs = new Object[]{"0"};
                break;
        }
        String message1 = String.format(message, formatArgs);
        RuntimeException exeption;
        switch (parameterIndex) {
            case 2:
            case 3:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 26:
            case 30:
            case 31:
            case 33:
                exeption = new IllegalStateException(message1);
                break;
            default:
                exeption = new IllegalArgumentException(message1);
                break;
        }
        throw exeption;
    }
}
