/*
 * Resolves conflicted index entries for a list of paths. Each path is sorted by its conflict kind.
 * The chosen ResolveChoice then decides which paths get one side checked out and which get
 * deleted, and the results can optionally be staged. The static resolve wraps one task context
 * into a one-element action and runs executeForFiles on it. When checkManualChanges is set, every
 * affected worktree file is first tested for manual edits, and the user must confirm before
 * anything is written. The remaining steps run in a fixed order: checkout, staging, deletion, then
 * a change notification for all requested paths.
 */
package norterex;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConflictResolveAction
        extends ListOperation {
    private final ResolveChoice resolveChoice;
    private final boolean stage;
    private final boolean checkManualChanges;
    /**
     * Parent scope for the overwrite question shown when manual conflict resolutions are detected.
     */
    private final ShellScope mergeContext;

    public static void resolve(
            TaskContext taskContext,
            ResolveChoice resolveChoice,
            boolean stage,
            boolean checkManualChanges,
            RepositoryClient repositoryClient,
            CommandOutputSink commandOutput2,
            ChangeTracker changeTracker,
            ProgressSink progressSink,
            Flag flag,
            ShellScope shellScope) throws GitException {
        // The collection holds only the task context, and the file list passed below holds only
        // its getRefName() value.
        ConflictResolveAction conflictResolveAction = new ConflictResolveAction(
                Collections.singleton(taskContext),
                resolveChoice,
                stage,
                checkManualChanges,
                shellScope
        );
        conflictResolveAction.executeForFiles(
                Collections.singletonList(taskContext.getRefName()),
                repositoryClient,
                commandOutput2,
                changeTracker,
                progressSink,
                flag
        );
    }

    public ConflictResolveAction(
            Collection collection,
            ResolveChoice resolveChoice,
            boolean stage,
            boolean checkManualChanges,
            ShellScope shellScope
    ) {
        super(collection);
        // Rejects CONFLICT_SOLVER combined with stage=true; every other choice may be combined
        // with either staging value.
        Assertions.assertTrue(resolveChoice != ResolveChoice.CONFLICT_SOLVER || !stage);
        this.resolveChoice = resolveChoice;
        this.stage = stage;
        this.checkManualChanges = checkManualChanges;
        this.mergeContext = shellScope;
    }

    @Nullable
    @Override
    protected EdtTask executeForFiles(
            List list,
            RepositoryClient repositoryClient,
            CommandOutputSink commandOutput2,
            ChangeTracker changeTracker,
            ProgressSink progressSink,
            Flag flag) throws GitException {
        LOG.debug("Resolve " + list + " (resolveChoice=" + this.resolveChoice + ";stage=" + this.stage + ")");
        // Conflicts that are not add or delete conflicts go straight into filesToResolve. The four
        // other lists are merged into filesToResolve or filesToDelete once the choice is known.
        ArrayList filesToResolve = new ArrayList();
        ArrayList addedByThem = new ArrayList();
        ArrayList addedByUs = new ArrayList();
        ArrayList deletedByThem = new ArrayList();
        ArrayList deletedByUs = new ArrayList();
        ArrayList filesToDelete = new ArrayList();
        // One scanner serves all lookups. Paths with no status entry, or whose index status is not
        // CONFLICTED, are skipped without any error.
        StatusScanner statusScanner = StatusScanner.create(repositoryClient.openRepository());
        for (FsPath filePath : (List<FsPath>) list) {
            IndexStatusEntry indexStatusEntry = statusScanner.getEntry(filePath);
            if (indexStatusEntry == null) continue;
            IndexNode indexNode = indexStatusEntry.getIndexStatus();
            if (indexNode.getType() != IndexStatus.CONFLICTED) continue;
            ConflictType conflictType = indexNode.getDetail();
            if (conflictType == ConflictType.ADDED_BY_US) {
                addedByUs.add(filePath);
                continue;
            }
            if (conflictType == ConflictType.ADDED_BY_THEM) {
                addedByThem.add(filePath);
                continue;
            }
            if (conflictType == ConflictType.DELETED_BY_THEM) {
                deletedByThem.add(filePath);
                continue;
            }
            if (conflictType == ConflictType.DELETED_BY_US) {
                deletedByUs.add(filePath);
                continue;
            }
            // BOTH_DELETED goes into both delete lists. Under OURS it lands in filesToDelete via
            // deletedByUs, and the removeAll drops it again from filesToResolve. THEIRS handles it
            // the same way through deletedByThem.
            if (conflictType == ConflictType.BOTH_DELETED) {
                deletedByThem.add(filePath);
                deletedByUs.add(filePath);
                continue;
            }
            filesToResolve.add(filePath);
        }
        // Stays null for ASIS, so no checkout happens and the worktree content is left untouched.
        ConflictSide conflictSide = null;
        // Under OURS, a file we deleted or only they added is removed. A file they deleted or only
        // we added keeps our version through the checkout below.
        if (this.resolveChoice == ResolveChoice.OURS) {
            conflictSide = ConflictSide.ours;
            filesToDelete.addAll(deletedByUs);
            filesToDelete.addAll(addedByThem);
            filesToResolve.addAll(deletedByThem);
            filesToResolve.addAll(addedByUs);
            filesToResolve.removeAll(deletedByUs);
        } else if (this.resolveChoice == ResolveChoice.THEIRS) {
            conflictSide = ConflictSide.theirs;
            filesToDelete.addAll(deletedByThem);
            filesToDelete.addAll(addedByUs);
            filesToResolve.addAll(deletedByUs);
            filesToResolve.addAll(addedByThem);
            filesToResolve.removeAll(deletedByThem);
        } else if (this.resolveChoice == ResolveChoice.CONFLICT_SOLVER) {
            conflictSide = ConflictSide.conflict;
        } else {
            if (this.resolveChoice != ResolveChoice.ASIS) throw new BugException();
            // Add and delete conflicts join filesToResolve, and distinct drops the duplicate a
            // BOTH_DELETED path leaves in two lists. With no side chosen, these files can only be
            // staged.
            filesToResolve.addAll(CollectionUtils.distinct(CollectionUtils.concat(addedByThem, addedByUs, deletedByThem, deletedByUs)));
        }
        // Created before the manual-change check because isManuallyModified also uses it to write
        // the conflict version over a file temporarily.
        GitCheckoutCommand checkoutCommand2 = repositoryClient.createGitCheckoutCommand();
        if (this.checkManualChanges) {
            Repository6 repositoryHandle = repositoryClient.openRepository();
            RepoIndex repoIndex = RepoIndex.create(repositoryHandle.getHandle(), Defaults.NO_OP);
            ArrayList modifiedFiles = new ArrayList();
            // The union visits each path in either list once.
            for (FsPath filePath : (Set<FsPath>) CollectionUtils.union(filesToResolve, filesToDelete)) {
                if (!this.isManuallyModified(repositoryClient.getRepository(), filePath, repoIndex, checkoutCommand2, repositoryHandle.getHandle())) continue;
                modifiedFiles.add(filePath);
            }
            // With one modified file the message names it; with several it uses generic wording.
            // countKey only picks the Single or Multiple suffix of the dialog key.
            if (modifiedFiles.size() > 0) {
                String subject;
                String countKey;
                if (modifiedFiles.size() == 1) {
                    subject = "'" + ((FsPath) modifiedFiles.getFirst()).getName() + "' seems";
                    countKey = "Single";
                } else {
                    subject = "Several files seem";
                    countKey = "Multiple";
                }
                if (!MessageDialogs.askQuestion("sgResolveManuallyModified" + countKey, ConflictTexts.resolveTitle(), "Do you want to overwrite your manual conflict resolution?", subject + " to contain manual conflict resolutions. They will be lost when continuing.", "Overwrite", true, this.mergeContext)) {
                    // Declining returns before any checkout, staging or deletion, so the worktree
                    // and index stay as they were.
                    return null;
                }
            }
        }
        // The checkout and the staging below each report into their own sub-range of the same
        // progress sink.
        if (conflictSide != null && filesToResolve.size() > 0) {
            checkoutCommand2.checkoutSide(filesToResolve, conflictSide, commandOutput2.getMonitor(), SubProgress.subRange(progressSink, 0L, 2L));
        }
        // Staging also covers the paths ASIS merged in above. CONFLICT_SOLVER never reaches this
        // branch with stage set, because of the constructor assertion.
        if (this.stage && filesToResolve.size() > 0) {
            repositoryClient.createStageOperation().stageFiles(filesToResolve, true, true, commandOutput2.getMonitor(), SubProgress.subRange(progressSink, 1L, 2L));
        }
        ConflictResolveAction.deleteFiles(repositoryClient, commandOutput2, filesToDelete, this.stage);
        // Every requested path is reported, including those skipped as not conflicted.
        changeTracker.notifyPaths(list, ChangeType.MODIFIED, false);
        return null;
    }

    /**
     * Returns false when the path is not a regular file, or when it matches the ours or theirs
     * stage byte for byte after line-ending filtering. Returns true when the index has no entry
     * for it. When both stages exist, the file is compared with a freshly checked-out conflict
     * version. Any remaining case counts as modified.
     */
    private boolean isManuallyModified(
            RepoPaths repoPaths,
            FsPath filePath,
            RepoIndex repoIndex,
            GitCheckoutCommand checkoutCommand2,
            GitRepository gitRepository
    ) throws GitException {
        Path path = repoPaths.toPath(filePath);
        if (!Files.isRegularFile(path)) {
            return false;
        }
        IndexWorktreeStatusEntry indexFileEntry = repoIndex.newTreeFinder(false).lookup(filePath);
        if (indexFileEntry == null) {
            return true;
        }
        try {
            LineEndingType lineEnding = TextFileSupport.determineLineSeparators(new ChangedEvent(repoPaths, filePath), true, gitRepository.getOptions());
            String separator = lineEnding != null ? lineEnding.getSeparatorString() : null;
            // An LF or CRLF separator selects the matching EolValue. Any other separator, or none,
            // yields null, and null disables filtering in normalizedStream.
            EolValue eolValue = "\n".equals(separator) ? EolValue.LF : ("\r\n".equals(separator) ? EolValue.CRLF : null);
            if (ConflictResolveAction.matchesStage(path, indexFileEntry, ConflictStage.OURS, gitRepository, eolValue) || ConflictResolveAction.matchesStage(path, indexFileEntry, ConflictStage.THEIRS, gitRepository, eolValue)) {
                return false;
            }
            IndexEntryView indexEntryView = indexFileEntry.getIndexEntry();
            // The conflict-version comparison needs both stages. With one side missing, a file
            // that matched neither stage counts as modified.
            if (IndexEntryView.resolve(indexEntryView, ConflictStage.OURS) != null && IndexEntryView.resolve(indexEntryView, ConflictStage.THEIRS) != null) {
                // Check out the conflict version over the file, compare it with the saved copy, then restore the copy
                Path backupPath = Files.createTempFile(path.getParent(), path.getFileName().toString(), "");
                try {
                    Files.copy(path, backupPath, StandardCopyOption.REPLACE_EXISTING);
                    checkoutCommand2.checkoutSide(Collections.singletonList(filePath), ConflictSide.conflict, OutputListener.SILENT, ProgressSink.NONE);
                    // Text files are compared line by line. If either copy is binary, this block
                    // is skipped and the whole-file comparison at the return below decides.
                    if (!GitRepository.isBinaryFile(backupPath) && !GitRepository.isBinaryFile(path)) {
                        try (LineBytesReader reader = new LineBytesReader(Files.newInputStream(backupPath));
                             LineBytesReader conflictReader = new LineBytesReader(Files.newInputStream(path))) {
                            while (true) {
                                byte[] line = reader.readLine();
                                byte[] conflictLine = conflictReader.readLine();
                                // If both readers end together the files match and the result is
                                // false. If only the saved copy ends, the conflict version has
                                // extra lines and the result is true.
                                if (line == null) {
                                    return conflictLine != null;
                                }
                                if (conflictLine == null) {
                                    return true;
                                }
                                // differing lines count as equal when both hold conflict markers
                                if (!Arrays.equals(line, conflictLine)
                                        && !(ConflictMarkers.containsMarker(line) && ConflictMarkers.containsMarker(conflictLine))) {
                                    return true;
                                }
                            }
                        } catch (IOException iOException) {
                            LOG.warn(iOException.getMessage());
                            return true;
                        }
                    }
                    return !FileUtils2.contentEquals(backupPath, path);
                } finally {
                    // Runs on every exit path, so the worktree file always gets its saved contents
                    // back and the temporary copy is removed.
                    Files.copy(backupPath, path, StandardCopyOption.REPLACE_EXISTING);
                    Files.delete(backupPath);
                }
            }
            return true;
        } catch (IOException iOException) {
            // I/O failures from line-ending detection, the temporary copy or the comparison
            // surface as GitException.
            throw new GitException(iOException);
        }
    }

    /**
     * Does nothing for an empty list. With stage set, the paths go through the repository's rm
     * command. Otherwise each worktree file is deleted from disk, already missing paths are
     * skipped, and the first failed deletion throws, leaving earlier deletions in place.
     */
    private static void deleteFiles(
            RepositoryClient repositoryClient,
            CommandOutputSink commandOutput2,
            List list,
            boolean stage) throws GitException {
        if (list.isEmpty()) {
            return;
        }
        if (stage) {
            repositoryClient.createRmCommand().removePaths(list, false, true, commandOutput2.getMonitor(), ProgressSink.NONE);
        } else {
            for (FsPath filePath : (List<FsPath>) list) {
                Path path = repositoryClient.getRepository().toPath(filePath);
                if (!Files.exists(path) || PathUtils.deleteFile(path)) continue;
                throw new GitException("Could not delete file '" + path + "'.");
            }
        }
    }

    /**
     * Returns false when the index entry has no such stage or the stage has no object id.
     * Otherwise the stage blob is streamed and compared with the worktree file.
     */
    private static boolean matchesStage(
            @NotNull Path path,
            @NotNull IndexWorktreeStatusEntry indexFileEntry,
            @NotNull ConflictStage conflictStage,
            @NotNull GitRepository gitRepository,
            @Nullable EolValue eolValue) throws IOException, GitException {
        CacheEntryInfo lineRef = IndexEntryView.resolve(indexFileEntry.getIndexEntry(), conflictStage);
        if (lineRef == null) {
            return false;
        }
        Sha1Digest objectId = lineRef.getKey();
        if (objectId == null) {
            return false;
        }
        // Binary detection looks only at the worktree file, and its result decides whether
        // line-ending filtering applies to both streams.
        boolean binary = GitRepository.isBinaryFile(path);
        try (BufferedInputStream bufferedInputStream = new BufferedInputStream(Files.newInputStream(path))) {
            return (Boolean) GitRepository.readBlobNonNull(gitRepository, objectId, ThrowingStreamReader.adapt(inputStream -> ConflictResolveAction.contentEquals(bufferedInputStream, inputStream, eolValue, binary)));
        }
    }

    private static boolean contentEquals(
            @NotNull BufferedInputStream bufferedInputStream,
            @NotNull InputStream inputStream,
            @Nullable EolValue eolValue,
            boolean binary) throws IOException {
        if (binary) {
            return FileUtils2.streamsEqual(bufferedInputStream, inputStream);
        }
        // The worktree stream and the blob stream pass through the same filter, so neither side is
        // treated differently.
        return FileUtils2.streamsEqual(ConflictResolveAction.normalizedStream(bufferedInputStream, eolValue), ConflictResolveAction.normalizedStream(new BufferedInputStream(inputStream), eolValue));
    }

    @NotNull
    private static InputStream normalizedStream(
            @NotNull BufferedInputStream bufferedInputStream,
            @Nullable EolValue eolValue) {
        if (eolValue == null) {
            return bufferedInputStream;
        }
        return EolCheckout.filterEols(bufferedInputStream, eolValue);
    }
}
