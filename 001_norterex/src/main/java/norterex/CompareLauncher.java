/*
 * Turns a selection of changed files in the log into diff requests. compareSelection picks the
 * route by selection size: one file may be compared against its working-tree copy, two files may
 * be compared with each other or separately, and other counts get one before/after pair per file.
 * Every compare route ends in CompareRequestQueue.enqueue with RevisionSide pairs built by sideOf.
 * openFileState instead hands a submodule change to SubmoduleLinkOpenTask through the action
 * queue.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CompareLauncher {

    /**
     * Optional source of a ref selector; when null, the single-file working-tree compare is never
     * offered.
     */
    private final @Nullable SelectionSource history;
    final @NotNull TaskSubmitter actionQueue;
    final @NotNull RepositoryClientFactory fileStore;
    final @NotNull DateFormatProvider settings;
    final @NotNull LogWindowOpener compareOptions;

    private final @NotNull ShellScope progressMonitor;
    final @NotNull EdtExecutor taskRunner;
    final @NotNull DiffService diffOptions;
    /**
     * Built from the same task submitter as actionQueue; every compare route queues its pairs
     * here.
     */
    final @NotNull CompareRequestQueue compareRunner;

    public CompareLauncher(@Nullable SelectionSource history_, TaskSubmitter actionQueue_, RepositoryClientFactory fileStore_,
                           DiffService diffOptions_, DateFormatProvider settings_, @NotNull LogWindowOpener compareOptions_,
                           ShellScope progressMonitor_, @NotNull EdtExecutor taskRunner_) {
        this.history = history_;
        this.actionQueue = actionQueue_;
        this.fileStore = fileStore_;
        this.diffOptions = diffOptions_;
        this.settings = settings_;
        this.compareOptions = compareOptions_;
        this.progressMonitor = progressMonitor_;
        this.taskRunner = taskRunner_;

        this.compareRunner = new CompareRequestQueue(actionQueue_);
    }

    public void compareSelection(@NotNull List selectedChanges, @NotNull RepoPaths owner, boolean withHistoryButton_) {
        // One file with the history button enabled: compare the file's left side against its
        // working-tree copy, but only when the selector shows it unchanged in both working tree
        // and index. If any condition fails, control falls through, and with one file it ends in
        // compareAll.
        if (selectedChanges.size() == 1 && withHistoryButton_ && this.history != null) {
            final ChangeStatusInfo selectedChange = (ChangeStatusInfo) selectedChanges.getFirst();

            final RefSelector selector = history.getRefSelector();
            if (selector != null && isCompareable(selector, selectedChange)) {
                final RevisionSide left = sideOf(selectedChange, true);
                final RevisionSide right = RevisionSide.workingTree(selectedChange.getRef());

                final List onePair = Collections.singletonList(new Pair2(left, right));
                // The flag is true here as for every one-pair request; compareAll sets it only
                // when exactly one change is selected.
                this.compareRunner.enqueue(onePair, this.diffOptions, owner, true, this.fileStore, this.settings, this.taskRunner);
                return;
            }
        }

        if (selectedChanges.size() == 2) {
            final ChangeStatusInfo firstSelected = (ChangeStatusInfo) selectedChanges.getFirst();
            final ChangeStatusInfo secondSelected = (ChangeStatusInfo) selectedChanges.get(1);
            final FileChangeKind firstChangeKind = firstSelected.getChangeKind();
            final FileChangeKind secondChangeKind = secondSelected.getChangeKind();
            // With one ADDED and one other change, the other change always goes first into
            // compareTwo, so [ADDED a, DELETED b] becomes compareTwo(b, a). When both or neither
            // are ADDED the order is undecided, so the user is asked whether to compare the two
            // files with each other or each against its previous state.
            if (firstChangeKind == FileChangeKind.ADDED && secondChangeKind != FileChangeKind.ADDED) {
                this.compareTwo(secondSelected, firstSelected, owner, this.taskRunner);
            } else if (firstChangeKind != FileChangeKind.ADDED && secondChangeKind == FileChangeKind.ADDED) {
                this.compareTwo(firstSelected, secondSelected, owner, this.taskRunner);
            } else {
                new AffirmationDialog("sgLogCompareSelectedFilesAgainstEachOther", "Compare", "Do you want to compare the selected files against each other?", "You may compare the selected files against each other or open up two separate compares for each file against its previous state.", "Compare With Each Other", "Compare Separately", true, false, this.progressMonitor).show(new CompareChoiceHandler(this, owner, firstSelected, secondSelected, selectedChanges));
            }
        } else {
            // Covers zero selections, one selection where the history route did not apply, and
            // three or more; with zero an empty pair list is queued.
            this.compareAll(selectedChanges, owner, this.taskRunner);
        }

    }

    /**
     * Accepts submodule entries only. The commit id is taken when the right-hand location is a
     * commit holder and is null otherwise; the lookup itself is deferred to SubmoduleLinkOpenTask
     * on the action queue.
     */
    public void openFileState(@NotNull ChangeStatusInfo change) {
        Assertions.check(change.getRefSpec() == EntryKind.SUBMODULE);
        final Sha1Digest revisionFile = change.getKind() instanceof CommitHolder ? ((CommitHolder)change.getKind()).getCommitId() : null;
        this.actionQueue.submit(new SubmoduleLinkOpenTask(this, change, revisionFile));
    }

    /**
     * True only when the selector has an entry for the file's path and both its working-tree and
     * index status are UNCHANGED, so the working-tree copy can serve as the right side.
     */
    private boolean isCompareable(RefSelector selector, ChangeStatusInfo change) {
        final RevisionFileEntry entry = selector.findEntry(change.getRef());
        return entry != null && entry.getNameRef() == WorkTreeFileStatus.UNCHANGED && entry.getKeyRef() == IndexStatus.UNCHANGED;
    }

    void compareAll(@NotNull List selectedChanges, @NotNull RepoPaths owner, @NotNull EdtExecutor taskRunner_) {
        final List pairs = new ArrayList<>();
        // Each change yields one pair, in selection order; either side may be null when sideOf
        // lacks a location or path.
        for (final ChangeStatusInfo selection : (List<ChangeStatusInfo>) selectedChanges) {
            final RevisionSide leftSide = sideOf(selection, true);
            final RevisionSide rightSide = sideOf(selection, false);
            pairs.add(new Pair2(leftSide, rightSide));
        }

        this.compareRunner.enqueue(pairs, this.diffOptions, owner, selectedChanges.size() == 1, this.fileStore, this.settings, taskRunner_);
    }

    void compareTwo(ChangeStatusInfo left, ChangeStatusInfo right, @NotNull RepoPaths owner, @NotNull EdtExecutor taskRunner_) {
        // A DELETED first change has no after state, so its before side is used; any other kind
        // uses its after side. The second change always contributes its after side. Example:
        // DELETED old.txt with ADDED new.txt compares old.txt before the commit against new.txt
        // after it.
        final RevisionSide clickedSide = sideOf(left, left.getChangeKind() == FileChangeKind.DELETED);
        final RevisionSide selectedSide = sideOf(right, false);
        final List onePair = Collections.singletonList(new Pair2(clickedSide, selectedSide));
        this.compareRunner.enqueue(onePair, this.diffOptions, owner, true, this.fileStore, this.settings, taskRunner_);
    }

    /**
     * leftSide true reads getTarget and getOrigin, false reads getKind and getRef; null comes back
     * when either is missing. A WORKSPACE location becomes the index when the change's mode is
     * ResetScope.index and the working tree otherwise. A commit holder becomes that commit, and
     * any other location type throws BugException.
     */
    private static @Nullable RevisionSide sideOf(ChangeStatusInfo selectedChange, boolean leftSide) {
        FileLocation location;
        FsPath repository;
        if (leftSide) {
            location = selectedChange.getTarget();
            repository = selectedChange.getOrigin();
        } else {
            location = selectedChange.getKind();
            repository = selectedChange.getRef();
        }

        if (location != null && repository != null) {
            final RevisionKind side;

            if (location == FileLocation.WORKSPACE) {
                side = selectedChange.getMode() == ResetScope.index ? RevisionKind.INDEX : RevisionKind.WORKING_TREE;
            } else if (location instanceof CommitHolder) {
                final CommitHolder revision = (CommitHolder) location;
                side = RevisionKind.ofCommit(revision.getCommitId());
            } else {
                throw new BugException();
            }

            return new RevisionSide(side, repository, false);
        } else {
            return null;
        }
    }

    /**
     * Opens the repository through the given client and reads the committer date of the change's
     * source revision; null when the change has no source.
     */
    private static @Nullable Date getCommitDate(ChangeStatusInfo change, RepositoryClient state) throws GitException {
        final ChangeRef revision = change.getSource();
        return revision == null ? null : state.openRepository().getCommit(revision.getRevision()).getCommitterDate();
    }
}
