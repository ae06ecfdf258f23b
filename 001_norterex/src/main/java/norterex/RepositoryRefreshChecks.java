/*
 * Static helpers for the repository refresh. They narrow and run a status scan, turn entries into
 * cache keys and diff filters, hash attribute files, and diagnose repository setups that make
 * refresh slow or wrong. checkForProblems runs the state, git-admin and refs checks in that order
 * and stops at the first one that reports. checkWorkingTree runs the clean-filter, junction and
 * untracked-file checks after a scan, and checkSlowRenameDetection judges rename timings. Most
 * diagnoses report through their own FileEventListener callback only when the repository's
 * GitConfig warning switch for that case is Boolean.TRUE; null counts as off.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.IntegerProperty;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryRefreshChecks {

    /**
     * Public; checkForProblems logs its elapsed time to this logger.
     */
    public static final Logger2 statisticsLog = Log.getLogger("norterex.statistics.local");

    private static final Logger2 refreshLog = Log.getLogger("norterex.local.refresh");

    private static final IntegerProperty looseRefsWarningLimit = new LooseRefsWarningLimitProperty();

    private static final IntegerProperty refsReadDurationLimit = new RefsReadDurationWarningLimitProperty();

    private static final IntegerProperty renameDurationLimit = new RenameDurationWarningLimitProperty();

    public static final BooleanProperty scanIntoSubmodules = new ScanIntoSubmodulesProperty();

    /**
     * Unlike the other properties, this one is read with getValueSynchronized, in phase 1 of
     * checkGitAdminLocation.
     */
    private static final BooleanProperty checkGitAdminOutsideModel = new CheckGitAdminOutsideModelProperty();

    private static final IntegerProperty untrackedFilesWarningLimit = new UntrackedFilesWarningLimitProperty();

    /**
     * Converts the {@link DetailedEntry detailed entry} to a cache entry.
     *
     * @param entry the original entry
     *
     * @return the cache entry to be stored
     */
    @NotNull
    public static Object toCacheEntry(@NotNull DetailedEntry entry) {
        IndexNode indexNode = entry.getMode();
        Sha1Digest digestBefore = indexNode != null ? indexNode.getId(true) : null;
        Sha1Digest digestAfter = indexNode != null ? indexNode.getId(false) : null;

        // Entries without an index node get null for both digests. List equality compares element
        // by element, so two entries map to equal cache entries exactly when start, end, both
        // digests and count all match.
        return Arrays.asList(entry.getStart(), entry.getEnd(), digestBefore, digestAfter, entry.getCount());

    }

    /**
     * @param repo         the repository
     * @param index        the index
     * @param scanResult   the requested {@link ScanResult}
     * @param scanContext  the context
     */
    @NotNull
    public static Pair scanRefRanges(@NotNull GitRepository repo,
                                     @NotNull RepoIndex index,
                                     @NotNull ScanResult scanResult,
                                     @NotNull ScanFilter scanContext,
                                     @Nullable IndexChanges matcher, boolean afterIndexChange) throws GitException {
        {
            // The setup is created first because the changed paths and the cached tree's parent id
            // used for narrowing both come from its index changes.
            StatusScanSetup creator = StatusScanSetup.create(index, scanContext);
            // Narrowing applies only after an index change, with a matcher, and when the requested
            // scan does not already cover everything; otherwise the caller's ranges are used
            // unchanged.
            if (afterIndexChange && matcher != null && !ScanResult.coversEverything(scanResult)) {
                Set<FsPath> relevantPaths = new HashSet<>();
                // Paths reported by the matcher contribute their parent directories. They come
                // both from diffing the current index changes and from the changes since the
                // cached tree's parent id.
                for (FsPath indexChange : (List<FsPath>) matcher.diff(creator.getIndexChanges())) {
                    relevantPaths.add(indexChange.requireParent());
                }
                for (FsPath indexChange : (List<FsPath>) matcher.changesSince(creator.getIndexChanges().getCachedTree().getParentId(), repo)) {
                    relevantPaths.add(indexChange.requireParent());
                }

                Set<FsPath> relevantParents = new HashSet<>();
                for (FsPath relevantPath : relevantPaths) {
                    // The walk climbs from each parent and stops as soon as add returns false, so
                    // an ancestor shared by many paths is climbed only once. For example, a/b adds
                    // a/b, a and everything above it; a/c then adds only a/c.
                    for (FsPath current = relevantPath; current != null && relevantParents.add(current); current = current.getParent());
                }

                for (FsPath relevantParent : relevantParents) {
                    // Every collected directory gets depth IMMEDIATES in the requested result,
                    // which is updated in place.
                    scanResult.setDepth(relevantParent, ChangeType.IMMEDIATES);
                }
            }

            // Avoid too large scan depth
            while (ScanResult.maxDepth(scanResult) > 100) {
                refreshLog.debug("Replacing infinite ranges to scan from " + scanResult + " by parent ranges.");
                // Reassigning the local means later steps use the coarsened result; the loop exits
                // only once maxDepth is 100 or less.
                scanResult = ScanResult.toParentRanges(scanResult);
            }
            // The effective result keeps only the refs of the possibly coarsened request. It
            // drives both the scanner's index and the returned pair, so the caller gets exactly
            // what was scanned.
            ScanResult effectiveScanResult = ScanResult.of(scanResult.getRefs());
            // The actual scan refs are logged at info level only for downloadable builds.
            if (NorteRexBuild.getInstance().isDownloadable())
                refreshLog.info("For " + repo.getWorkTreeOrGitDir() + " scanning actually " + effectiveScanResult.getRefs());

            // Index matching uses the ignore-case flag from the setup's settings.
            StatusScanner2 scanner = creator.scan(new Index(effectiveScanResult.getRefs(), creator.getSettings().isIgnoreCase()), scanContext);
            return new Pair(scanner, effectiveScanResult);
        }
    }

    public static void checkForProblems(FileEventListener listener, FsPath repositoryLocation,
                                        Repository6 handle, RepositoryInfo refsSnapshot)
            throws GitException {
        long startTime = Clock.currentMillis();
        // Each check runs only if the previous one returned false, and onRepositoryOpened fires
        // only when none of them reported.
        if (!checkRepositoryState(repositoryLocation, handle, refsSnapshot, listener))
            if (!checkGitAdminLocation(repositoryLocation, handle, listener))
                if (!checkSlowRefsRead(repositoryLocation, handle, refsSnapshot, listener))
                    listener.onRepositoryOpened(refsSnapshot);

        // onRepositoryClosed and the timing log follow on every path that does not throw.
        listener.onRepositoryClosed(refsSnapshot);

        Stopwatch.logElapsed(startTime, Clock.currentMillis(), () -> "checking " + refsSnapshot.getRootPath() + " for problems", statisticsLog);
    }

    public static void checkWorkingTree(@NotNull FsPath repoLocation, @NotNull GitRepository repo,
                                        @Nullable StatusScanContext scanContext, @Nullable FileEventListener fileListener) {
        // All three checks run in this order, regardless of each other's outcome.
        checkSlowCleanFilters(repoLocation, repo, scanContext, fileListener);
        checkJunctions(repoLocation, repo, scanContext, fileListener);
        checkManyUntrackedFiles(repoLocation, repo, scanContext, fileListener);
    }

    public static void checkSlowRenameDetection(FsPath repositoryLocation, RenameTimings renameTimings,
                                                FileEventListener fileListener, StatusRenameDetector renameDetector) {
        long durationForUntrackedAndMissing = renameTimings.getUntrackedMissingDuration();
        long durationForAddedAndRemoved = renameTimings.getAddedRemovedDuration();
        // The two phase durations are added; for example, 2500 + 800 = 3300 ms exceeds the default
        // 3000 ms limit.
        long fullDuration = durationForUntrackedAndMissing + durationForAddedAndRemoved;
        if (fullDuration > renameDurationLimit.getValue()) {
            Path repoLocation = renameDetector.getRepository().getWorkTreeOrGitDir();
            // Because the comparison is strict, equal durations take the added/removed branch.
            if (durationForUntrackedAndMissing > durationForAddedAndRemoved) {
                // Untracked files count as the cause when they outnumber missing entries more than
                // tenfold; for example, 2000 untracked against 150 missing gives 2000 > 1500. The
                // 10L keeps the product in long arithmetic.
                if (renameTimings.getUntrackedCount() > 10L * renameTimings.getMissingCount()) {
                    refreshLog.warn("Repository " + repoLocation
                                      + " has slow untracked/missing rename detection due to many untracked files.");
                    fileListener.onPathAdded(repoLocation, repositoryLocation);
                } else {
                    refreshLog.warn("Repository " + repoLocation + " has slow untracked/missing rename detection.");
                    fileListener.onPathRemoved(repoLocation, repositoryLocation);
                }
            } else {
                refreshLog.warn("Repository " + repoLocation + " has slow added/removed rename detection.");
                fileListener.onPathModified(repoLocation, repositoryLocation);
            }
        }
    }

    @NotNull
    public static DirTreeUpdateFilter createDiffResult(@NotNull StatusScanner2 scanner,
                                              @Nullable ScanState targetScanState,
                                              @NotNull ScanResult scanResult,
                                              @NotNull FsPath scanLocation, SubRootChecker subRootChecker) {
        // A root depth of INFINITY means the whole tree was scanned, so the filter is built from
        // the location alone and no target state is consulted.
        boolean myFullRefresh = scanResult.getDepth(FsPath.ROOT) == ChangeType.INFINITY;
        if (myFullRefresh)
            return DirTreeUpdateFilter.ofRef(scanLocation, subRootChecker);

        // The scanner's ignore-case option is passed as the ignoreKnownFiles argument.
        boolean ignoreKnownFiles = scanner.getOptions().isIgnoreCase();
        // Without a target scan state only the filtered ref variant is built. Otherwise the
        // state's snapshot and file paths are re-expressed relative to scanLocation.
        if (targetScanState == null)
            return DirTreeUpdateFilter.ofRefWithFilter(scanLocation, subRootChecker);
        else {
            return DirTreeUpdateFilter.of(scanLocation,
                                    ScanResult.relativeTo(scanLocation, targetScanState.snapshot()),
                                    ScanResult.relativeTo(scanLocation, targetScanState.getFiles()).getPaths(),
                                    subRootChecker, ignoreKnownFiles);
        }
    }

    public static BigInteger computeAttributesDigest(@NotNull RepoPaths repoPaths, @NotNull DirTree tree) throws GitException {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA");
            // A single digest is fed in pre-order, so the result depends on visit order as well as
            // on the values.
            tree.visit(FsPath.ROOT, WalkOrder.preOrder, (path, oldEntry, newEntry, entries, otherEntries, order) -> {
                for (DetailedEntry entry : (List<DetailedEntry>) entries) {
                    // Only the end and then the start value of entries named .gitattributes enter
                    // the hash; file contents are never read.
                    if (entry.getPath().getName().equals(".gitattributes")) {
                        digest.update(BigInteger.valueOf(entry.getEnd()).toByteArray());
                        digest.update(BigInteger.valueOf(entry.getStart()).toByteArray());
                    }
                }
                return WalkResult.continu;
            });

            // The info/attributes file under the git-dir name adds its modification time and size
            // when it exists; when it is missing it adds nothing.
            final Path attributesPath = repoPaths.toPath(GitRepository.gitDirName.resolveString("info/attributes"));
            if (Files.exists(attributesPath)) {
                digest.update(BigInteger.valueOf(Files.getLastModifiedTime(attributesPath).toMillis()).toByteArray());
                digest.update(BigInteger.valueOf(Files.size(attributesPath)).toByteArray());
            }

            // The digest bytes are read as a signed two's-complement number, so the result can be
            // negative.
            return new BigInteger(digest.digest());
        } catch (NoSuchAlgorithmException | InvalidFsPathException | IOException e) {
            // Algorithm, path and I/O failures all surface as GitException.
            throw new GitException(e);
        }
    }

    private static boolean checkRepositoryState(FsPath repositoryLocation, Repository6 handle,
                                                RepositoryInfo refsSnapshot, FileEventListener fileEventListener)
            throws GitException {
        LinkedWorktrees linkedWorktrees = refsSnapshot.getLinkedWorktrees();
        // Linked worktrees other than the main one are skipped; a null worktree info counts as
        // main.
        if (linkedWorktrees != null && !linkedWorktrees.isMain())
            return false;
        Path repoPath = handle.getDirectory();

        GitConfig config = GitConfig.forRepository(handle);

        boolean result = false;

        // Using |= runs every check instead of stopping at the first hit, so each can log and
        // notify; the result is true if any check reported.
        result |= checkGitReplace(repositoryLocation, handle, refsSnapshot, fileEventListener, repoPath, config);

        boolean wslHostMountFound = checkWslHostMount(repositoryLocation, handle, fileEventListener, repoPath, config);
        // Only a reported WSL host mount, which requires its warning to be enabled, suppresses the
        // case probe. A host mount with the warning off is still probed.
        result |= wslHostMountFound;

        // Check case-sensitivity only if not on WSL host mount.
        if (!wslHostMountFound)
            result |= checkCaseSensitivity(repositoryLocation, handle, fileEventListener, repoPath, config);

        return result;
    }

    private static boolean checkGitReplace(FsPath repositoryLocation, Repository6 handle,
                                           RepositoryInfo refsSnapshot, FileEventListener fileEventListener,
                                           Path repoPath, GitConfig config) throws GitException {
        // The check bails out when the handle's ref database is disabled or when the snapshot's
        // ref store has no replace refs.
        if (!handle.getHandle().getRefDatabase().isEnabled())
            return false;

        if (!refsSnapshot.getRefDatabase().getRefStore().hasReplaceRefs())
            return false;

        // This line is logged even when the repository's config turns the notification off.
        refreshLog.warn("Repository " + repoPath + " is using git-replace.");
        if (!Boolean.TRUE.equals(config.getWarning("git-replace"))) // Ignored
            return false;

        // The top-most repository must resolve before notifying, otherwise the check fails with
        // GitException.
        Path topMost = findTopMostRepository(repoPath, handle.getFileSystem());
        if (topMost == null)
            throw new GitException("Can't determine top-most repository for " + repoPath);

        fileEventListener.onPathIgnored(repoPath, repositoryLocation);

        return true;
    }

    private static boolean checkCaseSensitivity(FsPath repositoryLocation, Repository6 handle,
                                                FileEventListener fileEventListener, Path repoPath, GitConfig config)
            throws SourceException {
        {
            boolean caseSensitive;
            // An unset core.ignoreCase reads as false.
            boolean specified = handle.getConfig().getBoolean("core", "ignoreCase", false);
            // The probe is skipped when the value matches the platform's usual file system: false
            // on Linux, true on Windows and macOS. Any other platform is always probed.
            if (!specified && Platform2.isLinux() ||
                    specified && Platform2.isWindows() ||
                    specified && Platform2.isMacOs())
                return false; // OK: expected value for this platform

            try {
                // Check file system
                Path gitDir = handle.getGitDir();
                // The probe file lives in the git dir with a lower-case prefix. Its upper-cased
                // name refers to the same file only on a case-insensitive file system.
                Path file1 = Files.createTempFile(gitDir,
                                                  "norterex-case-sensitivity-probe".toLowerCase(), "");
                Path fileName2 = file1.getFileName();
                try {
                    Path file2 = gitDir.resolve(fileName2.toString().toUpperCase());
                    // On a case-insensitive file system the upper-case name already exists as the
                    // same file, so it is not created again.
                    if (!Files.exists(file2))
                        Files.createFile(file2);
                    try {
                        // Write and validate content
                        Files.write(file1, new byte[]{(byte) 0});
                        Files.write(file2, new byte[]{(byte) 1});

                        byte[] contents1 = Files.readAllBytes(file1);
                        byte[] contents2 = Files.readAllBytes(file2);

                        // Reading 1 through both names sets the flag to true, matching
                        // core.ignoreCase=true; reading 0 and 1 sets it to false. Any other
                        // content aborts the probe as an IOException.
                        if (contents1.length == 1 && contents1[0] == (byte) 1
                                && contents2.length == 1 && contents2[0] == (byte) 1)
                            caseSensitive = true;
                        else if (contents1.length == 1 && contents1[0] == (byte) 0
                                && contents2.length == 1 && contents2[0] == (byte) 1)
                            caseSensitive = false;
                        else
                            throw new IOException("Unexpected probe file contents.");
                    } finally {
                        // Both probe files are deleted even when writing or reading fails.
                        FileUtils2.deleteWithRetry(file2);
                    }
                } finally {
                    FileUtils2.deleteWithRetry(file1);
                }
            } catch (IOException e) {
                // Probe failures are logged and treated as no finding.
                refreshLog.error(e.getMessage(), e);
                return false;
            }

            // The flag is compared directly with core.ignoreCase. For example, ignoreCase=true on
            // Linux with a probe that reads 1 twice gives true == true, so there is no warning.
            if (specified == caseSensitive)
                return false;

            refreshLog.warn("Repository " + repoPath + " has core.ignoreCase=" + specified
                                                         + " which does not match file system case-sensitivity.");

            if (!Boolean.TRUE.equals(config.getWarning("git-core-ignorecase-mismatch")))
                return false;

            // The listener receives both the configured value and the probed flag.
            fileEventListener.onPathUpdated(repoPath, repositoryLocation, specified, caseSensitive);
        }

        return true;
    }

    private static boolean checkWslHostMount(FsPath repositoryLocation, Repository6 handle, FileEventListener fileEventListener, Path repoPath, GitConfig config) {
        if (!Platform2.isWsl())
            return false;

        Path realPath = handle.getDirectory();
        try {
            // Symlinks are resolved when possible; on failure the unresolved directory is matched
            // instead.
            realPath = realPath.toRealPath();
        } catch (IOException e) {
            // ignore
        }

        // Matches a single lower-case drive letter under /mnt: /mnt/c/work/repo matches, while
        // /mnt/data/repo and a bare /mnt/c do not.
        if (!realPath.toAbsolutePath().toString().matches("/mnt/[a-z]/.*"))
            return false;

        refreshLog.warn("Repository " + repoPath + " has is stored on WSL host mount.");
        if (!Boolean.TRUE.equals(config.getWarning("wsl-host-mount")))
            return false;

        fileEventListener.onPathUnstaged(repoPath, repositoryLocation);

        return true;
    }

    private static void checkSlowCleanFilters(@NotNull FsPath repositoryLocation, @NotNull GitRepository repo,
                                              @Nullable StatusScanContext scanContext, @Nullable FileEventListener fileListener) {
        if (scanContext == null)
            return;
        StatusTiming statusTiming = scanContext.getStatusTiming();
        long clean = statusTiming.getCleanFilterTime();
        // Clean-filter time under 100 ms never warns.
        if (clean < 100)
            return;
        // The clean-filter time must also be at least 80% of the overall status time, in integer
        // arithmetic. With an overall time of 1000 ms the bar is 800, so 750 ms returns here and
        // 900 ms continues.
        if (clean < 8L * statusTiming.getOverallTime() / 10)
            return;

        Path repoPath = repo.getWorkTreeOrGitDir();
        GitConfig config = GitConfig.forRepository(repo);
        // Unlike most checks, this one consults the config switch before logging, so a disabled
        // switch also suppresses the log line.
        if (!Boolean.TRUE.equals(config.getWarning("slow-clean-filters")))
            return;

        Set<String> notes = statusTiming.getNotes();
        Assertions.assertTrue(notes.size() >= 1);

        // Above 1000 ms the filters count as slow. Between 100 and 1000 ms only the log line is
        // written and the listener is not called.
        boolean slowFilter = clean > 1000;

        refreshLog.warn("Repository " + repoPath + " clean filters " + CollectionUtils
                .sortedNaturalCopy(notes)
                                                            + " "
                                                            + (slowFilter ? "are slow" : "require most of status time")
                                                            + " [" + clean + "ms]");

        if (fileListener == null || !slowFilter)
            return;

        fileListener.onPathsReset(repoPath, repositoryLocation, notes);
    }

    private static boolean checkJunctions(@NotNull FsPath repositoryLocation, @NotNull GitRepository repo,
                                          @Nullable StatusScanContext scanContext, @Nullable FileEventListener fileListener) {
        if (scanContext == null)
            return false;

        // An aborted scan is taken as the sign of junctions in the working tree.
        if (!scanContext.isAborted())
            return false;

        Path repoPath = repo.getWorkTreeOrGitDir();
        refreshLog.warn("Repository " + repoPath + " contains junctions in working tree.");

        GitConfig config = GitConfig.forRepository(repo);
        boolean userWantsWarning = Boolean.TRUE.equals(config.getWarning("wt-contains-junctions"));
        if (!userWantsWarning)
            return false;

        // Without a listener the check logs the warning but reports false.
        if (fileListener != null) {
            fileListener.onPathDeleted(repoPath, repositoryLocation);
            return true;
        }
        return false;
    }

    private static boolean checkManyUntrackedFiles(@NotNull FsPath repositoryLocation, @NotNull GitRepository repo,
                                                   @Nullable StatusScanContext scanContext, @Nullable FileEventListener fileListener) {
        if (scanContext == null)
            return false;

        // The scan context's depth value is compared with the limit (default 100000); a value
        // equal to the limit does not warn.
        if (scanContext.getDepth() <= untrackedFilesWarningLimit.getValue())
            return false;

        Path repoPath = repo.getWorkTreeOrGitDir();
        refreshLog.warn("Repository " + repoPath + " contains many untracked files in working tree.");

        GitConfig config = GitConfig.forRepository(repo);
        if (!Boolean.TRUE.equals(config.getWarning("wt-contains-many-untracked-files")))
            return false;

        if (fileListener == null)
            return false;
        fileListener.onPathConflicted(repoPath, repositoryLocation);
        return true;
    }

    private static boolean checkGitAdminLocation(FsPath repositoryLocation, Repository6 handle,
                                                 FileEventListener fileEventListener) throws GitException {
        Path repoPath = handle.getDirectory();
        Path gitDir = handle.getGitDir();

        ConfigContext ctx = handle.getFileSystem();
        // Failing to find a top-most repository aborts the whole check with GitException.
        Path topMost = RepositoryRefreshChecks.findTopMostRepository(repoPath, ctx);
        if (topMost == null)
            throw new GitException("Can't determine top-most repository for " + repoPath);

        // Phase 1: Check for modules being outside of top-most
        if (!topMost.equals(repoPath)) {
            // When relativizing against the top-most path yields null, it is retried against the
            // working-tree root found from it, and then against the working-tree lookup itself.
            FsPath gitAdminPath = PathConverter.relativize(topMost, gitDir);

            if (gitAdminPath == null) {
                Path gitAdminFolder = GitRepository
                    .findWorkingTree(topMost, ctx);

                Path topMostWorkTree = GitRepository.findWorkingTreeRoot(gitAdminFolder, ctx);
                if (topMostWorkTree != null)
                    gitAdminPath = PathConverter.relativize(topMostWorkTree, gitDir);
            }

            if (gitAdminPath == null) {
                gitAdminPath = PathConverter.relativize(GitRepository.findWorkingTree(topMost, ctx), gitDir);
            }

            if (gitAdminPath == null) {
                // It is outside the matching ranges
                if (checkGitAdminOutsideModel.getValueSynchronized()) {
                    refreshLog.warn("Repository " + repoPath + " has Git-admin directory " + gitDir
                                    + " located outside of the repository.");

                    fileEventListener.onPathsRenamed(repoPath, gitDir,
                                                                                GitRepository
                                                                                    .findWorkingTree(topMost, ctx),
                                                                                repositoryLocation);

                    return true;
                }
            }
        }

        // Phase 2: Check core.worktree
        String coreWorkTree = handle.getConfig().getValue("core", null, "worktree");
        if (coreWorkTree == null)
            return false;

        Path resolve;
        try {
            // core.worktree is resolved against the git dir; an unresolvable value is logged and
            // treated as no finding.
            resolve = Repository6.resolvePath(gitDir, coreWorkTree);
        } catch (IOException e) {
            refreshLog.warn(e.getMessage());
            return false;
        }

        // A textual mismatch is tolerated when both sides resolve to the same real path, as with a
        // symlinked checkout.
        if (!Objects.equals(repoPath, resolve)) {
            // Check with resolved symlinks
            if (!Objects.equals(FileUtils2.toRealPathOrSelf(repoPath, refreshLog),
                                FileUtils2.toRealPathOrSelf(resolve, refreshLog))) {
                refreshLog.warn("Repository " + repoPath + " has wrong worktree configuration.");

                // A repository whose directory is the git dir or its parent gets onPathCopied; any
                // other layout gets onPathRenamed.
                if (Objects.equals(repoPath, gitDir) || Objects.equals(repoPath, gitDir.getParent())) {
                    fileEventListener.onPathCopied(repoPath, resolve, repositoryLocation);
                } else {
                    fileEventListener.onPathRenamed(repoPath, resolve, repositoryLocation);
                }
                return true;
            }
        }

        // Absolute paths which could be expressed relatively
        Path parentDir = repoPath.resolve(GitRepository.gitDirName.getName());
        // A core.worktree value starting with ../ counts as already relative. Any other value that
        // relativePath can express against the git dir is flagged.
        boolean workTreeRelativizable = !coreWorkTree.startsWith("../") && FileUtils2.relativePath(resolve, gitDir) != null;
        boolean gitLinkRelativizable = false;
        if (Files.isRegularFile(parentDir)) {
            try {
                byte[] gitlink = Files.readAllBytes(parentDir);
                String s = new String(gitlink, StandardCharsets.UTF_8);
                // Only gitlinks whose gitdir: target is not already ../-relative are examined;
                // read errors are logged and leave the flag false.
                if (s.startsWith("gitdir: ") && !s.startsWith("gitdir: ../")) {
                    Path gitdirPath = RepositoryLayout.resolveGitDirFile(parentDir);
                    gitLinkRelativizable = gitdirPath != null && FileUtils2.relativePath(gitdirPath, parentDir) != null;
                }
            } catch (IOException e) {
                refreshLog.error(e.getMessage(), e);
            }
        }

        if (!workTreeRelativizable && !gitLinkRelativizable)
            return false;

        refreshLog.warn("Repository " + repoPath + " has mismatch in core.worktree.");

        // Both flags are passed, so either one or both may be true.
        fileEventListener.onPathChanged(repoPath, repositoryLocation, gitLinkRelativizable, workTreeRelativizable);

        return true;
    }

    private static boolean checkSlowRefsRead(FsPath repositoryLocation, Repository6 handle,
                                             RepositoryInfo refsSnapshot, FileEventListener fileEventListener)
            throws RepositoryException {
        LinkedWorktrees linkedWorktrees = refsSnapshot.getLinkedWorktrees();
        // Linked worktrees other than the main one are skipped here too.
        if (linkedWorktrees != null && !linkedWorktrees.isMain())
            return false;
        Path repoPath = handle.getDirectory();

        GitConfig config = GitConfig.forRepository(handle);
        // Neither refs test runs unless the slow-refs-reading warning is switched on.
        if (Boolean.TRUE.equals(config.getWarning("slow-refs-reading"))) {
            int loose = handle.getHandle().getLooseRefCount();
            // Loose refs above the limit (default 100) report at once, and the timing test is
            // skipped.
            if (loose > looseRefsWarningLimit.getValue()) {
                refreshLog.warn("Repository " + repoPath + " has too many loose refs (loose=" + loose
                                              + ").");

                fileEventListener.onPathUnignored(repoPath, repositoryLocation);

                return true;
            }

            int limit = refsReadDurationLimit.getValue();
            long smartRefsReadTiming = refsSnapshot.getRefDatabase().getRefStore().getReadDuration();
            // A slow snapshot read alone is not enough: the refs are read again through
            // Repository4.read and that duration must also exceed the limit. For example, 1500 ms
            // and then 400 ms against the default 1000 ms gives no warning.
            if (smartRefsReadTiming > limit) {
                long gitRefsReadTiming = Repository4
                                                                       .read(handle.getHandle(), true).getReadDuration();
                if (gitRefsReadTiming > limit) {
                    refreshLog.warn("Repository " + repoPath + " has slow refs read.");
                    fileEventListener.onPathStaged(repoPath, repositoryLocation);
                    return true;
                }
            }
        }

        return false;
    }

    @Nullable
    private static Path findTopMostRepository(Path repoPath, ConfigContext ctx) {
        Path result = repoPath;
        // Climbs upward: while a working-tree root is found from the current path's parent, that
        // root becomes the new current path.
        for (; ; ) {
            Path parent = result.getParent();
            Path topMost = (parent != null ? GitRepository.findWorkingTreeRoot(parent, ctx) : null);
            // When nothing is found above, the root lookup of the current path itself is returned,
            // and it may be null.
            if (topMost == null) {
                topMost = GitRepository.findWorkingTreeRoot(result, ctx);
                return topMost;
            }
            result = topMost;
        }
    }
}
