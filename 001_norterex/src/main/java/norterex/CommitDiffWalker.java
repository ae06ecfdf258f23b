/*
 * Computes the changes between a target commit and each of its source commits and hands every
 * change to a StatusListener as a StatusEntry4. walkAll resolves each commit id to its tree and
 * walks all trees side by side, with the target in the last column. For each source in turn,
 * collectChange classifies every path against the target. When rename computation is on, each
 * source's change list goes through the RenameDetector; reportChange then turns each entry into a
 * status entry and adjusts its type for renames and copies. The static helpers walkTrees, walk and
 * hasChange build a walker with fixed flags and then collect or test its output.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitDiffWalker
{
    /**
     * Debug output lists the walked commits and rename lookups, and trace output lists every
     * compared entry.
     */
    private static final Logger2 log = Log.getLogger("norterex.log.treewalker");
    private final GitRepository repository;
    /**
     * Holds the constructor's reportFiles argument; when true, walkAll runs the rename detector
     * once per source.
     */
    private final boolean computeRenames;
    /**
     * Holds the constructor's reportDirectories argument; when true, the rename detector also
     * receives an IdPair of the source and target trees, and otherwise it receives null.
     */
    private final boolean detectCopies;
    /**
     * When false, collectChange and reportChange both drop unchanged paths, and the tree iterator
     * is created with the inverse of this flag.
     */
    private final boolean reportUnchanged;
    private final RenameDetector renameDetector;

    /**
     * Diff of a commit against its parents, using the commit as the target and its parent list as
     * the sources; walkAll reads each of them as a commit and walks its tree.
     */
    public static @NotNull Set walk(@NotNull Commit2 commit,
                                    boolean computeRenames,
                                    @NotNull Repository6 repository)
                         throws GitException
        {
        return walkTrees(commit.getId(),
                commit.getParents(),
                computeRenames,
                repository);
        }

    /**
     * The ids are read as commits by walkAll, despite the parameter names, so each must name a
     * commit in the repository or a GitException is thrown. Returns a fresh set filled by the
     * collecting listener; an empty set means no entry was reported.
     */
    public static @NotNull Set walkTrees(Sha1Digest targetTreeId,
                                         List sourceTreeIds,
                                         boolean computeRenames,
                                         @NotNull Repository6 repository)
                                throws GitException
        {
        Set statusEntries = new HashSet();
        // The flag passed in lands in the first boolean, which the constructor stores as
        // computeRenames; copies and unchanged paths are not reported.
        CommitDiffWalker treeWalker = new CommitDiffWalker(repository,
                                               computeRenames,
                                               false,
                                               false);
        treeWalker.walkAll(sourceTreeIds,
                           targetTreeId,
                           new CollectingStatusListener(statusEntries));
        return statusEntries;
        }

    /**
     * Turns one collected change into a status entry and rewrites its type from the rename map. A
     * path found as the old side of a rename is reported as that rename's deletion or as a fresh
     * addition. A path found as the new side becomes COPIED, RENAMED or RENAMED_CHANGED. Unchanged
     * paths are dropped unless reportUnchangedFiles is set, and they never carry rename
     * information. A null rename map skips both lookups.
     */
    public static void reportChange(@NotNull FsPath path,
                                    @NotNull FileChangeStatus changeType,
                                    @NotNull EntryKind entryKind,
                                    @Nullable Sha1Digest headItemId,
                                    @Nullable Sha1Digest workItemId,
                                    @Nullable Sha1Digest headObjectId,
                                    @Nullable Sha1Digest workObjectId,
                                    @NotNull GitFileMode parentRawMode,
                                    @NotNull GitFileMode thisRawMode,
                                    @Nullable RenameMap renames,
                                    boolean reportUnchangedFiles,
                                    StatusListener statusListener)
                         throws GitException
        {
        RenameInfo renameInformation;
        if (changeType != FileChangeStatus.UNCHANGED)
            {
            if (log.isDebugEnabled())
                log.debug("  Path " + path + ": " + changeType);

            // getByOldPath finds a rename whose source is this path, and getByKey one whose target
            // is this path; both are looked up, and a match by new path decides the final type.
            RenameInfo renamedByOldPath = renames != null ? renames.getByOldPath(path) : null;
            renameInformation = renames != null ? renames.getByKey(path) : null;
            if (renamedByOldPath != null)
                {
                log.debug("   rename by old path: " + renamedByOldPath);

                // A copy matched by old path leaves the change type as it is.
                if (!renamedByOldPath.isCopy())
                    {
                    // A deleted path that was renamed away is reported at once, with the rename's
                    // old id and the rename attached, and the return skips the new-path handling
                    // below. headItemId must be non-null here, or requireNotNull fails.
                    if (changeType == FileChangeStatus.DELETED)
                        {
                        statusListener.onStatusEntry(new StatusEntry4(
                                Assertions.requireNotNull(headItemId),
                                renamedByOldPath.getOldId(),
                                headObjectId,
                                workObjectId,
                                path,
                                entryKind,
                                changeType,
                                renamedByOldPath));
                        return;
                        }
                    // The path was renamed away but still has an entry with a different mode, so
                    // it is reported as a new addition and its head and work item ids are cleared.
                    if (parentRawMode != thisRawMode)
                        {
                        changeType = FileChangeStatus.ADDED;
                        headItemId = null;
                        workItemId = null;
                        }
                    else
                        {
                        // With equal modes, the change type stays as it was and the case is only
                        // logged.
                        log.warn("Strange renamed detected (path=" + path +
                                 ";statusType=" + changeType +
                                 ";parentRawMode=" + parentRawMode +
                                 ";thisRawMode=" + thisRawMode +
                                 ";renameByOldPath=" + renamedByOldPath +
                                 ";renameInformation=" + renameInformation +
                                 ")");
                        }
                    }
                }
            // A match by new path overrides any type set above. For example, a rename with
            // similarity 100 gives RENAMED, one with similarity 85 gives RENAMED_CHANGED, and a
            // copy gives COPIED whatever its similarity.
            if (renameInformation != null)
                {
                log.debug("   rename by new path: " + renameInformation);

                changeType = renameInformation.isCopy()
                             ? FileChangeStatus.COPIED
                             : renameInformation.getSimilarity() == 100
                               ? FileChangeStatus.RENAMED
                               : FileChangeStatus.RENAMED_CHANGED;
                }
            }
        else
            {
            if (!reportUnchangedFiles)
                return;
            renameInformation = null;
            }
        statusListener.onStatusEntry(new StatusEntry4(
                headItemId,
                workItemId,
                headObjectId,
                workObjectId,
                path,
                entryKind,
                changeType,
                renameInformation));
        }

    /**
     * Delegates to the GitRepository constructor, using the repository's handle.
     */
    public CommitDiffWalker(Repository6 repository,
                       boolean reportFiles,
                       boolean reportDirectories,
                       boolean reportUnchangedFiles)
        {
        this(repository.getHandle(), reportFiles, reportDirectories, reportUnchangedFiles);
        }

    /**
     * The flags are stored under other names: reportFiles becomes computeRenames,
     * reportDirectories becomes detectCopies, and reportUnchangedFiles becomes reportUnchanged.
     * The rename detector is created here even when renames are never computed.
     */
    public CommitDiffWalker(GitRepository repo,
                       boolean reportFiles,
                       boolean reportDirectories,
                       boolean reportUnchangedFiles)
        {
        this.repository = repo;
        this.computeRenames = reportFiles;
        this.detectCopies = reportDirectories;
        this.reportUnchanged = reportUnchangedFiles;
        this.renameDetector = RenameDetector.createForRepository(repo);
        }

    /**
     * Walks every source tree against the target tree, reports through statusListener, and returns
     * true once the walk completes. Each id in sourceTreeIds, and targetTreeId too, is read as a
     * commit; a missing one makes validateTree throw a GitException before any entry is reported.
     * checkCancelled runs once per walked path, so cancellation is seen between entries.
     */
    public boolean walkAll(@NotNull List sourceTreeIds,
                           @NotNull Sha1Digest targetTreeId,
                           @NotNull StatusListener statusListener)
                throws GitException
        {
        log.debug("Walking " + sourceTreeIds + " to " + targetTreeId + " (reportUnchangedFiles=" + reportUnchanged + ")");

        // Verify the trees and return immediately if invalid data is found among
        // the commits.
        for(Sha1Digest tree : (List<Sha1Digest>) sourceTreeIds)
            {
            if (!validateTree(tree, repository))
                {
                log.warn("Invalid tree '" + tree + "' encountered.");
                return false;
                }
            }

        if (!validateTree(targetTreeId, repository))
            {
            log.warn("Invalid tree '" + targetTreeId + "' encountered.");
            return false;
            }

        // One decoder serves both the no-source branch and the later decoding of raw path bytes.
        PathDecoder pathDecoder = new PathDecoderImpl();

        // Resolve every commit to its tree; the target tree comes last.
        List<Sha1Digest> sourceIds = new ArrayList<>();
        for (Sha1Digest treeId : (List<Sha1Digest>) sourceTreeIds) 
            sourceIds.add(resolveTree(treeId, repository)); 
        Sha1Digest targetId = resolveTree(targetTreeId, repository);
        // Keeps the original commit ids, which reportChange receives and the rename step reads as
        // commits, while sourceIds now holds tree ids.
        List<Sha1Digest> sourceCommitIds = sourceTreeIds;

        sourceIds.add(targetId);
        // Columns follow the order of sourceIds, sources first and the target last. With two
        // parents, for example, the parents are columns 0 and 1 and the target is column 2, so
        // targetIndex is 2.
        TreeWalk iterator = repository.newObjectIterator(!reportUnchanged, sourceIds.toArray(Sha1Digest[]::new));
        int targetIndex = iterator.getSubtreeCount() - 1;
        Sha1Digest[] commitIdArray = sourceCommitIds.toArray(new Sha1Digest[0]);
        // With no source commits, the iterator holds only the target tree in column 0. Every path
        // it yields is therefore reported as ADDED, with no head or work item ids and with
        // targetTreeId in the head object slot.
        if (commitIdArray.length == 0)
            {
            while (iterator.next())
                {
                statusListener.checkCancelled();
                FsPath relativePath = iterator.resolvePath(pathDecoder);
                EntryKind entryKind = EntryKind.of(iterator.getMode(0));
                Sha1Digest objectId = iterator.getObjectId(0);
                statusListener.onStatusEntry(new StatusEntry4(
                    (Sha1Digest) null,
                    (Sha1Digest) null,
                    targetTreeId,
                    objectId,
                    relativePath,
                    entryKind,
                    FileChangeStatus.ADDED,
                    null));
                }
            }
        else
            {
            // One change list per source, all filled in the same walk: each path position is
            // compared against every source column before the iterator advances.
            List<List<ResolvedStatusEntry>> changesList = new ArrayList<>(commitIdArray.length);
            for(int i = 0; i < commitIdArray.length; ++i)
                changesList.add(new ArrayList<ResolvedStatusEntry>());
            while (iterator.next())
                {
                statusListener.checkCancelled();
                for(int i = 0; i < commitIdArray.length; ++i)
                    collectChange(iterator, i, targetIndex, reportUnchanged, changesList.get(i));
                }
            List renamesList;
            // renamesList keeps the index order of commitIdArray, so the reporting loop can pair
            // each source's entries with that source's rename map.
            if (computeRenames)
                {
                renamesList = new ArrayList<>(commitIdArray.length);
                for(int i = 0; i < commitIdArray.length; ++i)
                    {
                    CommitData sourceCommit = repository.readCommit(commitIdArray[i]);
                    CommitData targetCommit = repository.readCommit(targetTreeId);
                    
                    IdPair sourceTargetPair = detectCopies
                            ? new IdPair(sourceCommit.getTree(), targetCommit.getTree())
                            : null;
                    // Only the file-only entries of this source are offered to the detector.
                    renamesList.add(renameDetector.findRenamesWithCopies(
                            filterReportable(changesList.get(i)),
                            sourceTargetPair,
                            statusListener));
                    }
                }
            else
                renamesList = null;

            for(int index = 0; index < commitIdArray.length; ++index)
                {
                for(ResolvedStatusEntry entry : changesList.get(index))
                    {
                    // Null when renames were not computed, which makes reportChange skip its
                    // rename lookups.
                    RenameMap renameInformation = renamesList != null ? (RenameMap) renamesList.get(index) : null;

                    FsPath targetPath;
                    try
                        {
                        targetPath = pathDecoder.decode(entry.rawContent, entry.rawContent.length);
                        }
                    catch (BugException e)
                        {
                        // Rewraps a decoding failure with the raw path bytes shown as UTF-8 and
                        // the commit ids involved, so the failing path can be identified.
                        throw new BugException("rawPath: " + new String(entry.rawContent, StandardCharsets.UTF_8) +
                                               ";target=" + targetTreeId +
                                               ";sources=" + sourceTreeIds,
                                               e);
                        }
                    EntryKind entryKind = EntryKind.of(entry.tertiaryRef);

                    // Each entry is reported against its own source: commitIdArray[index] fills
                    // the headItemId slot and targetTreeId the headObjectId slot, and that
                    // source's rename map is passed along.
                    reportChange(
                            targetPath,
                            entry.objectId,
                            entryKind,
                            commitIdArray[index],
                            entry.workItem,
                            targetTreeId,
                            entry.headItem,
                            entry.primaryRef,
                            entry.secondaryRef,
                            renameInformation,
                            reportUnchanged,
                            statusListener);
                    }
                }
            }

        return true;
        }

    /**
     * Keeps only entries whose two mode fields are each a regular file, an executable file or
     * MISSING. File additions and deletions therefore qualify, while any other mode on either side
     * drops the entry before rename detection. An empty input gives an empty list.
     */
    private static List filterReportable(List newEntries)
        {
        List result = new ArrayList();
        for(Iterator it = newEntries.iterator(); it.hasNext();)
            {
            ResolvedStatusEntry entry = (ResolvedStatusEntry) it.next();
            if (isFileMode(entry.secondaryRef) && isFileMode(entry.primaryRef))
                {
                result.add(entry);
                }
            }
        return result;
        }

    private static boolean isFileMode(@NotNull GitFileMode mode)
        {
        return mode == GitFileMode.REGULAR_FILE
               || mode == GitFileMode.EXECUTABLE_FILE
               || mode == GitFileMode.MISSING;
        }

    /**
     * Returns true once resolveTree succeeds; an id that does not name a commit makes resolveTree
     * throw instead.
     */
    private static boolean validateTree(@NotNull Sha1Digest treeId,
                                        @NotNull GitRepository repository)
                           throws GitException
        {
        resolveTree(treeId, repository);
        return true;
        }

    /**
     * Reads the id as a commit and returns the tree that commit points to; a null result from
     * readCommit becomes a GitException naming the id.
     */
    private static Sha1Digest resolveTree(Sha1Digest treeId,
                                          GitRepository repository)
                               throws GitException
        {
        CommitData commitData = repository.readCommit(treeId);
        if (commitData == null)
            throw new GitException("Commit '" + treeId + "' not found in repository.");
        return commitData.getTree();
        }

    /**
     * Classifies one walk position for one source column against the target column and appends a
     * ResolvedStatusEntry to newStatusEntries. The checks run in order: an entry on one side only
     * gives ADDED or DELETED, differing entries give CHANGED, a mode-only difference gives
     * MODE_CHANGED, and anything else is UNCHANGED. Because isSameEntry is tested before the
     * modes, a path whose content and mode both change is reported as CHANGED.
     */
    private static void collectChange(TreeWalk treeWalk,
                                      int parentIndex,
                                      int targetIndex,
                                      boolean reportUnchangedFiles,
                                      List newStatusEntries)
        {
        GitFileMode parentEntryMode = treeWalk.getMode(parentIndex);
        GitFileMode thisEntryMode = treeWalk.getMode(targetIndex);
        FileChangeStatus changeType = FileChangeStatus.UNCHANGED;
        ChangeAction changeAction = null;
        Sha1Digest objectId = treeWalk.getObjectId(targetIndex);
        Sha1Digest parentObjectId = treeWalk.getObjectId(parentIndex);
        Sha1Digest workingObjectId = null;

        // For an addition the working object id is the target's object, and for a deletion it is
        // the parent's, so it always names the side that exists.
        if (parentEntryMode == GitFileMode.MISSING && thisEntryMode != GitFileMode.MISSING)
            {
            changeType = FileChangeStatus.ADDED;
            changeAction = ChangeAction.ADD;
            workingObjectId = objectId;
            }
        else if (parentEntryMode != GitFileMode.MISSING && thisEntryMode == GitFileMode.MISSING)
            {
            changeType = FileChangeStatus.DELETED;
            changeAction = ChangeAction.DELETE;
            workingObjectId = parentObjectId;
            }
        else if (!treeWalk.isSameEntry(parentIndex, targetIndex))
            changeType = FileChangeStatus.CHANGED;
        else if (parentEntryMode != thisEntryMode)
            changeType = FileChangeStatus.MODE_CHANGED;

        if (log.isTraceEnabled())
            {
            log.trace("  Walk " + treeWalk.getPathName() + ": " + changeType +
                      ";parentRawMode=" + parentEntryMode +
                      ";thisRawMode=" + thisEntryMode +
                      ";changeType=" + changeAction);
            }

        // Unchanged entries are dropped here unless reportUnchangedFiles is set; every other type
        // is recorded.
        if (changeType == FileChangeStatus.UNCHANGED)
            {
            if (!reportUnchangedFiles)
                return;
            }
        // For a deletion the target column is MISSING, so the entry takes the mode the path had in
        // the source instead.
        GitFileMode thisMode = treeWalk.getMode(targetIndex);
        if (thisMode == GitFileMode.MISSING)
            thisMode = treeWalk.getMode(parentIndex);
        ResolvedStatusEntry newEntry = new ResolvedStatusEntry(
                treeWalk.getPathName(),
                objectId,
                changeAction,
                treeWalk.getPathBytes(),
                changeType,
                parentObjectId,
                parentEntryMode,
                thisEntryMode,
                thisMode,
                workingObjectId);
        newStatusEntries.add(newEntry);
        }

    /**
     * Walks one source commit against the target with renames, copies and unchanged paths all off,
     * passing relativePath and a fresh flag to a MatchingRefListener. The result is the flag's
     * value after the walk, read through getAndSet(false).
     */
    public static boolean hasChange(@NotNull FsPath relativePath, 
                                    @NotNull Sha1Digest sourceId,
                                    @NotNull Sha1Digest targetId,
                                    @NotNull Repository6 repository) 
                                    throws GitException
	{
	    CommitDiffWalker treeWalker =
	    	new CommitDiffWalker ( repository,
	                    	false,
							false,
							false);
		BooleanFlag booleanFlag =
			new BooleanFlag ( ) ;
		treeWalker.walkAll ( List.of(sourceId),
							 targetId,
							 new MatchingRefListener(relativePath, booleanFlag)
							) ;
		return booleanFlag.getAndSet ( false ) ;
	}
}
