package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import com.miratra.norterex.transport.askpass.AskPassInjector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns repository events into user notifications and records repository usage statistics. Model
 * problems go through showProblem and createProblem, which skip ids the user has suppressed for
 * that root. They record each notification per root in problemStore, and problems waiting for the
 * repository to open in pendingProblems. onRepositoryOpened closes the pending one and runs
 * hosting-provider and Git-Flow checks, while the dismiss methods snooze and forget stored
 * notifications. Access to both maps is synchronized on this instance, but notifier calls are made
 * outside the lock.
 */
public final class RepositoryProblemReporter implements FileEventListener {

    /**
     * Read once when the class loads; when true, checkCredentialHelper never publishes its hint.
     */
    private static final boolean skipCredentialHelperCheck = SystemProperties.getBoolean("command.skipCheckForExternalCredentialsHelper", false);
    /**
     * Static, so it is shared by all reporters: usage for a root path is counted at most once per
     * process, however many instances exist.
     */
    private static final Set reportedRepositories = new HashSet();

    final CommandContext taskQueue;
    final RepositoryPathFormatter pathDescriber;
    private final RepositoryClientFactory uiExecutor;
    final GlobalsProvider gitEnvironment;
    private final NotificationHandler problemNotifier;
    private final Dispatcher notificationSink;
    private final HostingProviders commandRunner;
    @NotNull
    final GlobalSettings preferences;
    @NotNull
    private final ChangeRegistry sessionRegistry;
    @NotNull
    private final UsageStats usageTracker;
    @NotNull
    private final AppPaths appDirectories;
    @NotNull
    private final Executor executor;
    private final ShellScope launchContext;

    /**
     * Maps each root path to every notification created for it; dismissProblems snoozes and
     * removes these.
     */
    private final MultiMap problemStore = MultiMap.newDefaultMultimap();
    /**
     * Holds only the latest model problem per root path, because put replaces an earlier entry;
     * onRepositoryOpened takes it out and closes it.
     */
    private final Map pendingProblems = new HashMap(); //<Path, Notification2>
    /**
     * Root path mapped to base problem ids such as "repository-slow-clean-filters"; createProblem
     * returns null without showing anything for an id listed here.
     */
    final MultiMap suppressedProblemIds = MultiMap.newDefaultMultimap();

    public RepositoryProblemReporter(@NotNull CommandContext taskQueue, @NotNull RepositoryPathFormatter pathDescriber, RepositoryClientFactory uiExecutor, @NotNull GlobalsProvider gitEnvironment, @NotNull NotificationHandler problemNotifier, @NotNull Dispatcher notificationSink, @NotNull HostingProviders commandRunner, @NotNull GlobalSettings preferences, @NotNull ChangeRegistry sessionRegistry, @NotNull UsageStats usageTracker, @NotNull AppPaths appDirectories, @NotNull Executor executor, @NotNull ShellScope launchContext) {
        this.taskQueue = taskQueue;
        this.pathDescriber = pathDescriber;
        this.uiExecutor = uiExecutor;
        this.gitEnvironment = gitEnvironment;
        this.problemNotifier = problemNotifier;
        this.notificationSink = notificationSink;
        this.commandRunner = commandRunner;
        this.preferences = preferences;
        this.sessionRegistry = sessionRegistry;
        this.usageTracker = usageTracker;
        this.appDirectories = appDirectories;
        this.executor = executor;
        this.launchContext = launchContext;
    }

    /**
     * A root position gives a repository-level message, while any other position names the
     * submodule; the rename describer receives both the new and the old path.
     */
    @Override
    public void onPathsRenamed(Path rootPath, Path oldPath, Path newPath, FsPath pos) {
        reportAdminAreaProblem(rootPath, pos, Severity.ERROR, false, new RenamedAdminAreaDescriber(this, rootPath, pos, newPath, oldPath));
    }

    @Override
    public void onPathRenamed(Path repoPath, Path newPath, FsPath oldPath) {
        reportAdminAreaProblem(repoPath, oldPath, Severity.ERROR, false, new MovedAdminAreaDescriber(this, repoPath, oldPath, newPath));
    }

    /**
     * Goes through showProblem, so the notice stays pending until the repository opens and is
     * closed then.
     */
    @Override
    public void onPathCopied(Path repoPath, Path pathA, FsPath pathB) {
        String message = "Repositories using core.worktree must be opened from their working tree location.";
        showProblem(repoPath, Severity.ERROR, false, "Repositories using core.worktree must be opened from their working tree location.", new WorktreeLocationDescriber(this, repoPath, pathB, pathA));
    }

    @Override
    public void onPathChanged(Path rootPath, FsPath pos, boolean isSubmodule, boolean isNonBare) {
        String action = "convert";
        reportAdminAreaProblem(rootPath, pos, Severity.WARNING, false, new AdminAreaConversionDescriber(this, rootPath, pos, isNonBare, isSubmodule));
    }

    @Override
    public void onPathAdded(Path rootPath, FsPath pos) {
        reportRenameProblem(rootPath, pos, Severity.WARNING, false, "rename detection takes a long time because of many untracked files. If possible, try to ignore these files. Otherwise, you may want to disable rename detection for untracked and missing files in the Preferences, section Refresh.");
    }

    @Override
    public void onPathRemoved(Path rootPath, FsPath pos) {
        reportRenameProblem(rootPath, pos, Severity.WARNING, false, "rename detection for untracked/missing files takes a long time. You may either want to disable rename detection for untracked and missing files or this warning in the Preferences, section Refresh.");
    }

    @Override
    public void onPathModified(Path rootPath, FsPath pos) {
        reportRenameProblem(rootPath, pos, Severity.WARNING, false, "rename detection takes a long time. You may either want to disable rename detection or this warning in the Preferences, section Refresh.");
    }

    /**
     * The title is "Slow LFS filter" only when the sole filter name is "lfs". An empty set, or a
     * set with more than one name, gets "Slow clean filters".
     */
    @Override
    public void onPathsReset(Path rootPath, FsPath pos, Set filterNames) {
        String title;
        if (filterNames.size() == 1 && ((String) filterNames.iterator().next()).equals("lfs"))
            title = "Slow LFS filter";
        else
            title = "Slow clean filters";
        createProblem("repository-slow-clean-filters", title, rootPath, Severity.WARNING, false, new SlowCleanFiltersDescriber(this, rootPath, pos));
    }

    @Override
    public void onPathIgnored(Path rootPath, FsPath oldPath) {
        createProblem("repository-git-replace", "git-replace is not supported", rootPath, Severity.WARNING, false, new GitReplaceDescriber(this, rootPath, oldPath));
    }

    /**
     * Shares its id with onPathStaged, so suppressing "repository-refs-reading-many-loose" for a
     * root silences both notices.
     */
    @Override
    public void onPathUnignored(Path rootPath, FsPath pos) {
        createProblem("repository-refs-reading-many-loose", "Many loose refs", rootPath, Severity.WARNING, false, new RepoTaskA(this, pos, "contains many 'loose' refs which makes refreshing inefficient", false, 0, taskQueue, pathDescriber, rootPath, uiExecutor));
    }

    @Override
    public void onPathStaged(Path rootPath, FsPath pos) {
        createProblem("repository-refs-reading-many-loose", "Many loose refs", rootPath, Severity.WARNING, false, new RepoTaskB(this, pos, "reading of the Git refs from the file system took a long time", true, 1, taskQueue, pathDescriber, rootPath, uiExecutor));
    }

    @Override
    public void onPathUpdated(Path pathA, FsPath pathB, boolean isNotIgnoreCase, boolean actuallyIgnoreCase) {
        // Only a real mismatch between the two flags may be reported; equal values fail the
        // assertion.
        Assertions.assertTrue(isNotIgnoreCase != actuallyIgnoreCase);
        createProblem("repository-git-core-ignorecase-mismatch", "Git config option 'core.ignoreCase' does not match your file system", pathA, Severity.WARNING, false, new IgnoreCaseMismatchDescriber(this, pathA, pathB, isNotIgnoreCase, actuallyIgnoreCase));
    }

    @Override
    public void onPathUnstaged(Path rootPath, FsPath pos) {
        createProblem("repository-wsl-host-mount", "Accessing a host-mounted repository from within WSL is strongly discouraged.", rootPath, Severity.WARNING, false, new WslHostMountDescriber(this, rootPath, pos));
    }

    @Override
    public void onPathDeleted(Path rootPath, FsPath oldPath) {
        createProblem("repository-contains-junctions", "Working tree contains junctions", rootPath, Severity.WARNING, false, new JunctionsDescriber(this, rootPath, oldPath));
    }

    @Override
    public void onPathConflicted(Path rootPath, FsPath rootPath2) {
        createProblem("repository-contains-many-untracked-files", "Working tree contains many untracked files", rootPath, Severity.WARNING, false, new ManyUntrackedFilesDescriber(this, rootPath, rootPath2));
    }

    @Override
    public void onRepositoryOpened(RepositoryInfo repository) {
        Notification2 check;
        // Removal happens under the lock, but the close call is made after the lock is released.
        synchronized (this) {
            check = (Notification2) this.pendingProblems.remove(repository.getRootPath());
        }
        if (check != null) {
            check.close(false);
        }
        // The hosting-provider and Git-Flow checks run on every open, whether or not a pending
        // problem existed.
        HostingProviderCheck.checkHostingProviders(repository, this.problemNotifier, this.notificationSink, this.commandRunner, this.sessionRegistry, this.executor, this.launchContext);
        checkGitFlowVersion(repository, this.problemNotifier, this.notificationSink, this.preferences);
    }

    @Override
    public void onRepositoryClosed(RepositoryInfo repository) {
        checkCredentialHelper(repository);
    }

    /**
     * The whole method is synchronized on the shared static set, so concurrent updates from
     * several reporters count a first open only once.
     */
    @Override
    public void onRepositoryUpdated(RepositoryInfo repository, @NotNull ChangeRange data) {
        synchronized (reportedRepositories) {
            long now = System.currentTimeMillis();
            // Repository usage is recorded on every update; only the statistics below are limited
            // to the first time a root is seen.
            preferences.getVcsRecords().recordUsage(repository);
            if (reportedRepositories.add(repository.getRootPath())) {
                usageTracker.recordInvocation("repo.opens.wt");
                // File counts are bucketed, e.g. 25000 files gives
                // "repo.opens.wt.files.10000-50000".
                usageTracker.recordInvocation("repo.opens.wt.files." + bucketLabel(data.getStart(), 1000, 10000, 50000, 100000, 200000, 300000, 400000, 500000, 1000000));
                usageTracker.recordInvocation("repo.opens.wt.submodules." + bucketLabel(data.getEnd(), 1, 2, 5, 10, 20, 50, 100));
                ScanSettings configSummary = data.getRevision();
                usageTracker.recordInvocation("repo.opens.wt.config");
                usageTracker.recordInvocation("repo.opens.wt.config.ignoreCase." + configSummary.isIgnoreCase());
                usageTracker.recordInvocation("repo.opens.wt.config.lfsEnabled." + configSummary.isLfsEnabled());
                boolean evaluateLfsState = configSummary.isEvaluateLfsState();
                usageTracker.recordInvocation("repo.opens.wt.config.evaluateLfsState." + evaluateLfsState);
                // The non-short-circuit & gives true only when LFS is enabled and its state is
                // evaluated.
                usageTracker.recordInvocation("repo.opens.wt.config.actuallyEvaluateLfsState." + (configSummary.isLfsEnabled() & evaluateLfsState));
                // The commit count may be missing, in which case no commit statistics are recorded
                // at all.
                Integer commits = data.getCount();
                if (commits != null) {
                    usageTracker.recordInvocation("repo.opens.commits");
                    usageTracker.recordInvocation("repo.opens.commits." + bucketLabel(commits, 1000, 10000, 50000, 100000, 200000, 300000, 400000, 500000, 1000000, 5000000, 10000000));
                }
                CommentTimestamp lastAction = repository.getCommentTimestamp();
                if (lastAction != null) {
                    usageTracker.recordInvocation("repo.opens.distributedReviews");
                    // 7776000000 ms = 90 days
                    if (lastAction.getMillis() > now - 7776000000L) {
                        usageTracker.recordInvocation("repo.opens.distributedReviews.actionInLast90Days");
                    }
                }
            }
        }
    }

    /**
     * Copies the keys under the lock and then dismisses each root outside it, so the notifier is
     * never called while this object's monitor is held.
     */
    public void dismissAllProblems() {
        Iterator iterator;
        synchronized (this) {
            iterator = (new HashSet(this.problemStore.keys())).iterator();
        }

        while (iterator.hasNext()) {
            Path rootPath = (Path) iterator.next();
            this.dismissProblems(rootPath);
        }

    }

    public void dismissProblems(@NotNull Path rootPath) {
        Iterator iterator;
        // Copying the set lets the loop snooze notifications without holding the lock, while the
        // removal of each entry takes the lock again briefly.
        synchronized (this) {
            iterator = (new HashSet(this.problemStore.get(rootPath))).iterator();
        }

        while (iterator.hasNext()) {
            Notification2 check = (Notification2) iterator.next();
            // Each notification is snoozed with 0 and then dropped from problemStore, so a later
            // dismiss will not touch it again.
            this.problemNotifier.snooze(check, 0);
            synchronized (this) {
                this.problemStore.remove(rootPath, check);
            }
        }

    }

    private void checkCredentialHelper(@NotNull RepositoryInfo repository) {
        Config config = repository.getCredentials();
        // Nothing happens when the system property disables the check or the repository has no
        // credentials config.
        if (!RepositoryProblemReporter.skipCredentialHelperCheck && config != null) {
            // The hint is published only when isInjected reports true for the repository config
            // and the user has not turned the hint off.
            if (!AskPassInjector.isInjected(config, this.appDirectories)) {
                return;
            }
            if (this.preferences.getGitSettings().isCredentialHelperHintDisabled()) {
                return;
            }
            Config effectiveConfig = null;
            Config current = config;

            // Walks up the parent chain to the first config whose effective value is reported as
            // injected; the hint then points at that config's file path.
            while (current != null) {
                if (AskPassInjector.isInjected(current.getEffective(), this.appDirectories)) {
                    effectiveConfig = current;
                    break;
                }
                current = current.getParent();
            }
            // The chain must contain such a config, since the starting config already passed the
            // isInjected check.
            Assertions.requireNotNull(effectiveConfig);
            Path path = effectiveConfig.getPath();
            UseNorteRexHint hint = new UseNorteRexHint(this, "credentialHelper", "credential.helper", null, "External Credential Helper detected", Severity.INFO, null, true, this.problemNotifier, path);
            this.problemNotifier.publish(hint);
        }
    }

    private void reportAdminAreaProblem(Path rootPath, FsPath pos, Severity severity, boolean isMonitored, NoticeBase describer2) {
        String lines;
        // Submodule labels come from repositoryLabel, so spaces in the relative path become
        // non-breaking spaces.
        if (pos.isRoot())
            lines = "The repository has an error-prone admin area configuration.";
        else
            lines = "The submodule at '" + repositoryLabel(pos) + "' has an error-prone admin area configuration.";
        showProblem(rootPath, severity, isMonitored, lines, describer2);
    }

    private void reportRenameProblem(Path rootPath, FsPath pos, Severity severity, boolean isMonitored, String baseMessage) {
        String title = "Slow Rename Detection";
        showProblem(rootPath, severity, isMonitored, "Slow Rename Detection", new SlowRenameDetectionDescriber(this, rootPath, pos, baseMessage));
    }

    /**
     * Every problem created here uses the id "repository-model-problem", so suppressing that id
     * for a root hides all model problems for it.
     */
    private void showProblem(Path rootPath, Severity severity, boolean isMonitored, String shortDescription, NoticeBase describer2) {
        Notification2 check = createProblem("repository-model-problem", shortDescription, rootPath, severity, isMonitored, describer2);
        if (check != null) {
            synchronized (this) {
                // Recorded only when createProblem actually showed something; a suppressed problem
                // leaves any earlier pending entry in place.
                this.pendingProblems.put(rootPath, check);
            }
        }

    }

    /**
     * Returns null when the id is suppressed for this root; otherwise the notification is stored
     * in problemStore before it is shown.
     */
    @Nullable
    private Notification2 createProblem(String cnsId, String shortDescription, Path rootPath, Severity severity, boolean isMonitored, NoticeBase describer2) {
        if (this.suppressedProblemIds.get(rootPath).contains(cnsId))
            return null;
        // Adding the canonical root path makes the notification id distinct for each repository,
        // while suppression keeps using the base id.
        String cnsId2 = cnsId + "-" + PathConverter.canonicalPath(rootPath, false);
        Notification2 result = new CredentialHelperNotice(this, cnsId2, null, shortDescription, severity, this.notificationSink, true, this.problemNotifier, describer2, isMonitored, rootPath, cnsId);
        synchronized (this) {
            this.problemStore.put(rootPath, result);
        }
        result.show();
        return result;
    }

    /**
     * Passes this reporter's queue and executor to postProblem, which submits a ClientSetupTask
     * for the root path, id and notification.
     */
    private void registerProblem(String cnsId, Path rootPath, Notification2 check) {
        postProblem(cnsId, rootPath, check, this.taskQueue, this.uiExecutor);
    }

    private static void postProblem(String cnsId, Path rootPath, Notification2 check, CommandContext taskQueue, RepositoryClientFactory uiExecutor) {
        taskQueue.submit(new ClientSetupTask(uiExecutor, rootPath, cnsId, check));
    }

    /**
     * Writes a subject phrase ("The repository", "For the submodule" and so on) and then the
     * quoted formatted location through the writer, ending with a space so the caller can continue
     * the sentence.
     */
    static void describeRepositoryLocation(@NotNull ValueSink writer, @NotNull Path rootPath, @NotNull FsPath pos, boolean isSubmoduleGenitive, RepositoryPathFormatter pathDescriber) {
        if (isSubmoduleGenitive) {
            if (pos.isRoot())
                writer.getLogger("For the repository");
            else
                writer.getLogger("For the submodule");
        } else if (pos.isRoot())
            writer.getLogger("The repository");
        else
            writer.getLogger("The submodule");

        writer.getLogger(" '");
        writer.getLogger(pathDescriber.format(rootPath, pos));
        writer.getLogger("' ");
    }

    /**
     * Non-breaking spaces keep a rendered label from wrapping at its spaces.
     */
    private static String repositoryLabel(FsPath pos) {
        return PathConverter.toRelativePath(pos).replace(' ', '\u00a0');
    }

    /**
     * Shows the notice only after an upgrade from an old version, and only for repositories with a
     * complete Git-Flow configuration.
     */
    private static void checkGitFlowVersion(@NotNull RepositoryInfo repository, @NotNull NotificationHandler notifier, @NotNull Dispatcher notificationSink, @NotNull GlobalSettings preferences) {
        if (preferences.isUpgradedFromOldVersion()) {
            GitFlowConfig config = repository.getFlowConfig();
            if (config != null && !config.isIncomplete()) {
                String suffix = "git-flow-avh-1.12";
                new GitFlowAvhNotice("git-flow-avh-1.12", null, "Git-Flow switched to AVH edition", Severity.INFO, notificationSink, true, notifier).show();
            }
        }
    }

    /**
     * Rewrites an absolute core.worktree in the repository config as a path relative to the admin
     * directory, then reloads the config.
     */
    static void convertToRelativeWorktree(Path path, GlobalsProvider environment) throws IOException, SourceException {
        Path workTree = GitRepository.findAdminDir(path, GitExecutable.homePath());
        WritableConfig config = Repository6.open(path, environment.createClientEnvironmentGlobals().getGitExecutable().getRepositoryConfig());
        String worktreeStr = config.getValue("core", null, "worktree");
        // A missing value and a value already starting with "../" are both reported as
        // IOException, and the config is left unchanged.
        if (worktreeStr == null) {
            throw new IOException("core.worktree not set.");
        } else if (worktreeStr.startsWith("../")) {
            throw new IOException("core.worktree is already relative.");
        } else {
            // The stored value is resolved against the admin directory first, so both the absolute
            // and relative forms are measured from the same base.
            Path worktree = Repository6.resolvePath(workTree, worktreeStr);
            String worktreeRel = FileUtils2.relativePath(workTree, worktree);
            if (worktreeRel == null) {
                throw new IOException("Can\'t create relative path from \'" + worktree + "\' to \'" + path + "\'");
            } else {
                config.setValue("core", null, "worktree", worktreeRel);
                config.load();
            }
        }
    }

    /**
     * Overwrites the existing .git file in path with "gitdir: " followed by the admin directory's
     * path relative to path.
     */
    static void convertToGitdirFile(Path path) throws IOException {
        Path workTree = GitRepository.findAdminDir(path, GitExecutable.homePath());
        Path gitFile = FsPath.resolveChecked(path, GitRepository.gitDirName);
        // Refuses when the .git entry is a directory or is missing, so only an existing gitdir
        // file is rewritten.
        if (!Files.isRegularFile(gitFile)) {
            throw new IOException("\'" + gitFile + "\' is not file.");
        } else {
            String relGitDir = FileUtils2.relativePath(path, workTree);
            if (relGitDir == null) {
                throw new IOException("Can\'t create relative path from \'" + path + "\' to \'" + workTree + "\'");
            } else {
                String content = "gitdir: " + relGitDir;
                // Files.newOutputStream with no options truncates the file, and the content is
                // written in UTF-8 without a trailing newline.
                try (OutputStream out = Files.newOutputStream(gitFile)) {
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                }

            }
        }
    }

    // Returns the label of the bucket range that contains n, e.g. "1000-10000".
    private static String bucketLabel(int n, int... buckets) {
        // Zero gets its own label; any other value, including a negative one, falls through to the
        // range search.
        if (n == 0) {
            return "0";
        } else {
            int min = 0;

            // Example: n=25000 with buckets 1000, 10000, 50000 passes 1000 and 10000 and stops at
            // 50000, giving "10000-50000"; a value at or above the last bucket gives, e.g.,
            // "1000000-undef".
            for (int max : buckets) {
                if (n < max) {
                    return min + "-" + max;
                }

                min = max;
            }

            return min + "-undef";
        }
    }
}
