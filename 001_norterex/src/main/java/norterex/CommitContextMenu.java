/*
 * Fills the SWT context menu for commits in a log view and releases what it created when the menu
 * closes. fillMenu reads the current selection and can stop early in three cases: a commit with a
 * reset entry, a non-null pull-request action list, or a commit with a commit ref. Otherwise it
 * builds the long general list. Its branch-specific entries depend on the branch under the
 * pointer, which the hit tester reports for the single selected commit. pendingItems is handed to
 * the bisect actions, and onClose disposes its contents and the label collector's items.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.AppContext;

class CommitContextMenu implements PopupMenuFiller
{
    /**
     * Passed to the actions built through RootAction during a running bisect. onClose disposes
     * each entry as a FilterBase and empties the list.
     */
    private final List pendingItems = new ArrayList();
    private final ActionRegistry menuContext;
    private final ActionContext2 actions;
    private final AppContext appContext;
    private final CommitMenuFactory itemFactory;
    /**
     * Maps a pointer location plus a commit to the BranchState under the pointer. It is the only
     * source of hoverState, so every hover-branch entry below depends on it.
     */
    private final RefLogPanelModel hitTester;
    private final LogWindowSelection selection;
    /**
     * May be null. When null, no pull-request list, review, comment or related entries are added.
     */
    private final RepositoryViewContext pullRequestSource;
    /**
     * Built once per instance from the app's tools, actions and compare manager. It appends ref
     * labels at the end of fillMenu and releases its items in onClose.
     */
    private final RefLabelCollector menuBuilder;


    protected CommitContextMenu(
            final RefLogPanelModel hitTester,
            final LogWindowSelection selection,
            @Nullable final RepositoryViewContext pullRequestSource,
            final ActionRegistry menuContext,
            final ActionContext2 actions,
            final AppContext appContext,
            final CommitMenuFactory itemFactory)
    {
        this.hitTester = hitTester;
        this.selection = selection;
        this.pullRequestSource = pullRequestSource;
        this.menuContext = menuContext;
        this.actions = actions;
        this.appContext = appContext;
        this.itemFactory = itemFactory;

        this.menuBuilder = new RefLabelCollector(selection, appContext.tools(), actions, appContext.getCompareManager());
    }


    @Override
    public void fillMenu(@NotNull final Menu swtMenu, @Nullable final Point location)
    {
        // getRepository(false) may return null, and then isRepositoryValid is false. That disables
        // checkout, merge, subtree, push, review and related-action entries below.
        final RepositoryInfo repository = this.selection.getRepository(false);
        final boolean isRepositoryValid = repository != null && repository.getValidity() == ValidityStatus.VALID;
        final MenuNavigator menu = new MenuNavigator(swtMenu, this.menuContext);
        // currentUiState holds every selected commit, and eligibleItems keeps only those with a
        // commit id. For example, one real commit plus one row without an id leaves one eligible
        // item, so selectedItem is set below.
        final List currentUiState = this.selection.getCommits(false, true, true, true);
        final List eligibleItems = new ArrayList();
        for (Iterator it = currentUiState.iterator(); it.hasNext(); )
        {
            final CommitNode commit = (CommitNode) it.next();
            final Sha1Digest item = commit.getCommitId();
            if (item != null)
                eligibleItems.add(commit);
        }
        // selected comes from a second getCommits query, reduced by getSingleOrNull to one commit
        // or null. Most of the menu below hinges on it.
        final CommitNode selected = (CommitNode) CollectionUtils.getSingleOrNull(this.selection.getCommits(true, true, true, true));

        if (selected != null)
        {
            final ResetEntry entry = selected.getLabelSource();

            // A commit with a reset entry gets a short menu chosen from its reset mode, then
            // returns. Commit is offered if the mode resets the working tree or index, stage if it
            // resets the working tree, unstage if it resets the index, and discard always. For
            // example, a mode resetting only the index yields commit, unstage, discard.
            if (entry != null)
            {
                final ResetMode itemType = entry.getKind();
                final boolean isStageRelated = itemType.getResetsWorkingTree() || itemType.getResetsIndex();

                if (isStageRelated)
                    menu.trySelect(ActionIds.commit);

                if (itemType.getResetsWorkingTree())
                    menu.trySelect(ActionIds.stage);

                if (itemType.getResetsIndex())
                    menu.trySelect(ActionIds.unstage);

                menu.clearSelection();
                menu.trySelect(ActionIds.discard);

                return;
            }
        }

        CommitNode selectedItem;
        BranchState hoverState;

        // selectedItem is set only when exactly one selected commit has an id. It gates the
        // related pull-request actions near the end.
        if (eligibleItems.size() == 1)
            selectedItem = (CommitNode) eligibleItems.getFirst();
        else
            selectedItem = null;

        // Bisect, pull-request, commit-ref handling and the hover lookup all need a selected
        // commit with an id and a repository. Otherwise hoverState stays null, so no hover-branch
        // entries are built.
        if (selected != null && selected.getCommitId() != null && repository != null)
        {
            if (isRepositoryValid)
            {
                final Sha1Digest itemId2 = selected.getCommitId();
                final BisectState bisectState = repository.getBisectState();
                // The two marked actions appear while a bisect is not complete. Once it is
                // complete, they still appear for merge commits.
                if (itemId2 != null && bisectState != null)
                    if (!bisectState.isComplete() || selected.isMerge())
                    {
                        menu.select(RootAction.createMarked(itemId2, this.selection, this.actions, this.pendingItems));
                        menu.select(RootAction.createMarkedAlt(itemId2, this.selection, this.actions, this.pendingItems));
                    }

                if (this.pullRequestSource != null)
                {
                    final List prActions = this.pullRequestSource
                            .findItems(SourceSelection.fromProvider(repository), selected);
                    // A null list lets the general menu follow. A non-null list, even an empty
                    // one, replaces the whole rest of the menu, and each null entry in it becomes
                    // a clearSelection call.
                    if (prActions != null)
                    {
                        if (prActions.isEmpty())
                            menu.getMenuRoot().addHeader("No pull request data available.");
                        else
                        {
                            final Iterator it = prActions.iterator();
                            while (it.hasNext())
                            {
                                Action action = (Action) it.next();
                                if (action == null)
                                    menu.clearSelection();
                                else
                                    menu.select(action);
                            }
                        }

                        return;
                    }
                }
            }

            // A commit with a commit ref gets only stash apply, rollback, stash rename and stash
            // drop, then returns.
            if (selected.getCommitRef() != null)
            {
                menu.trySelect(ActionIds.stashApply);
                menu.trySelect(ActionIds.rollbackTo);
                menu.clearSelection();

                menu.trySelect(ActionIds.stashRename);
                menu.trySelect(ActionIds.stashDrop);

                return;
            }

            // With no pointer location, hoverState stays null.
            if (location != null)
                hoverState = this.hitTester.getBranchState(location, selected);
            else
                hoverState = null;
        }
        else
            hoverState = null;

        menu.trySelect(ActionIds.revealCommit);
        menu.clearSelection();
        final CommitRef3 hoverBranch = hoverState != null ? hoverState.getBranch() : null;
        // repository is non-null whenever hoverBranch is, because hoverState is only assigned
        // inside the repository check above. activeVcsState is true when the hovered ref equals
        // the head.
        final boolean activeVcsState = hoverBranch != null && Objects.equals(repository.getHead(), hoverBranch);
        final BranchState2 selectedBranches = selected != null ? selected.getBranchState() : BranchState2.EMPTY;

        // Checkout of the hovered ref is offered only when it is not the head. Otherwise any
        // checkout item already found is deselected.
        if (isRepositoryValid && hoverBranch != null && !activeVcsState)
            menu.select(this.itemFactory.createCheckout(hoverBranch, selectedBranches, repository));
        else
        {
            final Action checkout = menu.findItem(ActionIds.checkout);
            if (checkout != null)
                menu.deselect(checkout);
        }

        // A hovered branch-like ref or tag that is not the head gets a merge action built for the
        // selected commit. Every other case falls back to the generic merge id.
        if (isRepositoryValid && hoverBranch != null && (hoverBranch.isBranchLike() || hoverBranch.isTag()))
            if (!activeVcsState)
            {
                menu.select(this.itemFactory
                        .createMerge((Sha1Digest) selected.getId(), hoverBranch, selectedBranches, repository));
            }
            else
                menu.trySelect(ActionIds.merge);
        else
            menu.trySelect(ActionIds.merge);

        menu.trySelect(ActionIds.cherryPick);
        menu.trySelect(ActionIds.revert);

        menu.trySelect(ActionIds.rebaseHeadTo);

        // A hovered plain branch gets a ref action built from the whole hover state instead of the
        // generic fast-forward id.
        if (hoverBranch != null && hoverBranch.isBranch())
            menu.select(this.itemFactory.createRefAction(hoverState, repository));
        else
            menu.trySelect(ActionIds.fastForward);
        menu.clearSelection();

        menu.trySelect(ActionIds.modifyCommit);
        menu.trySelect(ActionIds.splitCommit);
        menu.trySelect(ActionIds.squashCommits);
        menu.trySelect(ActionIds.editCommitMessage);
        menu.trySelect(ActionIds.editCommitAuthor);
        menu.trySelect(ActionIds.rebaseInteractive);

        // The subtree submenu is always created, but it is filled only when the selected commit's
        // branch state yields a single non-root path. A hovered branch-like ref with a remote adds
        // a rebase entry after a clearSelection.
        final MenuNavigator submenu = menu.subtree("Subtree");
        final FsPath subfolderPath = selected != null ? selected.getBranchState().getSingle(true) : null;

        if (isRepositoryValid && selected != null && subfolderPath != null && !subfolderPath.isRoot())
        {
            final CommitRef3 currentBranch = hoverBranch != null && hoverBranch.isBranchLike() ? hoverBranch : null;
            submenu.select(this.itemFactory.createReset(currentBranch, selected, repository));
            submenu.select(this.itemFactory.createCherryPick(selected, repository));

            if (currentBranch != null && currentBranch.hasRemote())
            {
                submenu.clearSelection();
                submenu.select(this.itemFactory.createRebase(currentBranch, selected, repository));
            }
        }
        menu.clearSelection();

        menu.trySelect(ActionIds.branchAdd);
        menu.trySelect(ActionIds.branchAddTag);

        menu.trySelect(ActionIds.flowSupportStart);
        menu.clearSelection();

        menu.trySelect(ActionIds.reset);
        menu.trySelect(ActionIds.resetAdvanced);
        menu.trySelect(ActionIds.rollbackTo);

        menu.clearSelection();

        // A hovered ref without a remote gets its own push and push-to actions. Otherwise the
        // generic push-commits id is used.
        if (isRepositoryValid && hoverBranch != null && !hoverBranch.hasRemote())
        {
            menu.select(this.itemFactory.createPush(hoverBranch, repository));
            menu.select(this.itemFactory.createPushTo(hoverBranch, repository));
        }
        else
            menu.trySelect(ActionIds.pushCommits);

        if (isRepositoryValid && hoverBranch != null && this.pullRequestSource != null)
        {
            final Action prAction = CreateReviewAction.createAction(repository, hoverBranch, this.pullRequestSource);
            if (prAction != null)
                menu.select(prAction);
        }

        menu.clearSelection();

        // Rename and delete appear for hovered branches, refs with a remote and tags. The delete
        // action is built from the whole hover state.
        if (hoverBranch != null && (hoverBranch.isBranch() || hoverBranch.hasRemote() || hoverBranch
                .isTag()))
        {
            menu.select(this.itemFactory.createRename(hoverBranch, repository));
            menu.select(this.itemFactory.createDeleteAction(hoverState, repository));
            menu.clearSelection();
        }

        menu.trySelect(ActionIds.fixup);
        if (hoverBranch != null)
        {
            menu.select(this.itemFactory.createCopyName(hoverBranch));
        }
        menu.trySelect(ActionIds.copyCommitMessage);
        menu.trySelect(ActionIds.copyCommitId);

        menu.clearSelection();
        menu.trySelect(ActionIds.viewSetAnchorCommit);

        // Comment edit, reply and delete entries are opened with the pointer location and the menu
        // root. Delete also gets the shell scope.
        if (this.pullRequestSource != null)
        {
            menu.clearSelection();
            EditCommentAction.open(
                    location, this.selection, menu.getMenuRoot(), this.pullRequestSource, this.appContext
                            .getFormatter());
            ReplyCommentAction.open(
                    location, this.selection, menu.getMenuRoot(), this.pullRequestSource, this.appContext
                            .getFormatter());

            menu.clearSelection();
            CommentDeleteAction.open(
                    location, this.selection, menu.getMenuRoot(), this.pullRequestSource, this.appContext
                            .getFormatter(), this.actions.getShellScope());

            menu.clearSelection();
            // Related pull-request actions need a valid repository and exactly one selected commit
            // with an id.
            if (isRepositoryValid && selectedItem != null)
            {
                final List items = this.pullRequestSource.findRelated(repository, selectedItem);
                final Iterator it2 = items.iterator();
                while (it2.hasNext())
                {
                    final Action action1 = (Action) it2.next();
                    menu.select(action1);
                }
            }
        }

        menu.clearSelection();
        // The repository is read again. When it is null, the labels and the final dispose call are
        // skipped.
        final RepositoryInfo menuRepo = this.selection.getRepository(false);
        if (menuRepo == null)
            return;

        // Labels are added for the id set of every selected commit, not only the single selected
        // one.
        final Set menuCommits = CommitIdSets.of(currentUiState);
        this.menuBuilder.addLabelsFromSet(menuCommits, menuRepo, menu);

        menu.getMenuRoot().dispose();
    }


    @Override
    public void onClose()
    {
        // Disposes every pending item, then empties the list so a later fillMenu starts with none.
        // The label collector then releases its own items.
        for (Iterator it = this.pendingItems.iterator(); it.hasNext(); )
        {
            final FilterBase item = (FilterBase) it.next();
            item.dispose();
        }

        this.pendingItems.clear();

        this.menuBuilder.disposeItems();
    }
}
