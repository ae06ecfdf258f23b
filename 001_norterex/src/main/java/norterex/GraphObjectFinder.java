/*
 * Object finder for the Graph window. The repository context comes from the graph selection. Found
 * commits are revealed through the reveal handler, and branches and tags through the ref details
 * model. Choosing a branch first asks whether to check it out or reveal it. The answer reaches a
 * RevealInGraphAction, which calls back into checkout or openRef here.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class GraphObjectFinder extends ObjectFinder {

    final ActionContext2 actionEnv;
    final LogWindowSelection treeSelection;
    final DefaultRevealHandler revealHandler;
    final RefLogPanelModel detailsFilter;

    GraphObjectFinder(final RepositoryHistory history, final ActionContext2 env, final ActionOptions commandHandler, final ObjectHolder p0, final ActionContext2 actionEnv, final LogWindowSelection treeSelection, final DefaultRevealHandler revealHandler, final RefLogPanelModel detailsFilter) {
        super(history, env, commandHandler, p0);
        this.actionEnv = actionEnv;
        this.treeSelection = treeSelection;
        this.revealHandler = revealHandler;
        this.detailsFilter = detailsFilter;
    }

    @Override
    protected void openBranch(final CommitRef3 branch, final TaskContext current) {
        final AffirmationDialog dialog = new AffirmationDialog("sgFindObjectOpenBranchLog", "Open Branch", "What do you want to do with the branch?", "You either can check it out or reveal in the Graph.", "Check Out", "Reveal", true, false, actionEnv.getShellScope());
        // The listener receives the answer: its resetCache checks the branch out, and its onCancel
        // reveals the branch.
        dialog.show(new RevealInGraphAction(this, branch, current));
    }

    @Nullable
    @Override
    protected TaskContext getSide() {
        final RepositoryInfo repository = this.treeSelection.findRepository(false);
        // With nothing found in the graph selection there is no context, and search returns the
        // existing results without querying.
        if (repository == null) {
            return null;
        }
        // The context covers the whole repository, starting at FsPath.ROOT.
        return new ChangedEvent(repository, FsPath.ROOT);
    }

    @Override
    protected void openRef(final NamedRef2 t, final TaskContext changeSide) {
        // Commit digests are revealed in SET selection mode and CommitRef3 refs through the
        // details model; refs of any other type are ignored.
        if (t instanceof DigestLabel) {
            final DigestLabel commitRef = (DigestLabel)t;
            this.revealHandler.onRevealed(new Revelation(commitRef.getDigest(), null, RefSelectionMode.SET));
        }
        else if (t instanceof CommitRef3) {
            final CommitRef3 branch = (CommitRef3)t;
            this.detailsFilter.revealRef(branch, this.revealHandler, this.actionEnv.getShellScope());
        }
    }
}
