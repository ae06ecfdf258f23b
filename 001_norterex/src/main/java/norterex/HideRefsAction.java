/*
 * Rollback action for the history, refs, stashes and reflog views, with two modes chosen by the
 * factory used. Single mode rolls the repository back to the first selected commit. Multi mode
 * rolls only the selected file entries back to the commit picked by findRefSelection. Both modes
 * need a NORMAL repository state and pass the UI-state preferences taken from the options to the
 * rollback call.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HideRefsAction extends RefTypeAction {
    private final boolean multiRef;
    private final Preferences target;

    /**
     * The two factories differ only in the multiRef flag: false here, true in createMulti.
     */
    public static Action create(RevisionViewModel holder, ActionOptions options) {
        return new HideRefsAction(holder, false, options);
    }

    public static Action createMulti(RevisionViewModel holder, ActionOptions options) {
        return new HideRefsAction(holder, true, options);
    }

    private HideRefsAction(RevisionViewModel modelHolder, boolean multiRef, ActionOptions options) {
        super(modelHolder, new ViewSection[]{ViewSection.history, ViewSection.refs, ViewSection.stashes, ViewSection.reflog});
        this.multiRef = multiRef;
        this.target = options.getUiStatePreferences();
    }

    @Override
    protected boolean canRun(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        if (!super.canRun(context, actionContext)) {
            return false;
        } else if (context.getRepository().getRepoState() != RepositoryState.NORMAL) {
            return false;
        } else {
            // Multi mode needs a usable file selection; single mode needs a selected commit with an id.
            return this.multiRef ? findRefSelection(context) != null : context.getTreeOptions().firstCommit() != null && context.getTreeOptions().firstCommit().getCommitId() != null;
        }
    }

    @Override
    protected void execute(@NotNull RepoContext context, @NotNull ActionContext actionContext) {
        RepositoryInfo repository = context.getRepository();
        ActionContext3 ctx = actionContext.getExecutor();
        if (this.multiRef) {
            // canRun's check is repeated here; a null selection ends the action without doing
            // anything.
            RollbackSelection selection = findRefSelection(context);
            if (selection == null) {
                return;
            }

            List<FsPath> unstageList = new ArrayList();
            List<FsPath> stageList = new ArrayList();
            List<BaseCommitNode> node = selection.entries;
            Iterator nodeIterator = (node).iterator();

            while (nodeIterator.hasNext()) {
                BaseCommitNode refNode = (BaseCommitNode) nodeIterator.next();
                FsPath refPath = refNode.getPath();
                // Entries whose status is DELETED go to the unstage list and all others to the
                // stage list; for example, entry a marked DELETED and entry b with any other
                // status give unstage [a] and stage [b].
                if (refNode.getRefs() == FileChangeStatus.DELETED) {
                    unstageList.add(refPath);
                } else {
                    stageList.add(refPath);
                }
            }

            // Both lists and the selection's commit id go to rollbackToFiles in one call, together
            // with the preferences and the executor.
            RollbackToCommitAction.rollbackToFiles(stageList, unstageList, selection.commitId, repository, this.target, ctx);
        } else {
            // Single mode reads the first commit node, whose id canRun has checked;
            // requireNotNull fails if it is null.
            Sha1Digest pid = Assertions.requireNotNull(context.getTreeOptions().firstCommit().getCommitId());
            RollbackToCommitAction.rollbackToCommit(pid, repository, this.target, ctx);
        }

    }

    @Nullable
    private static RollbackSelection findRefSelection(@NotNull RepoContext context) {
        CommitFilesState graphOptions = context.getGraphOptions();
        if (graphOptions.getItems().size() == 0) {
            return null;
        } else {
            List nodes = context.getTreeOptions().getCommits();
            CommitNode refNode1;
            Sha1Digest refId1;
            if (nodes.size() == 1) {
                refNode1 = (CommitNode) nodes.get(0);
                refId1 = refNode1.getCommitId();
                // A lone node is accepted only if it has an id and no label source.
                return refId1 != null && !refNode1.hasLabelSource() ? new RollbackSelection(graphOptions.getItems(), refId1) : null;
            } else if (nodes.size() != 2) {
                return null;
            } else {
                refNode1 = (CommitNode) nodes.get(0);
                CommitNode refIdNode = (CommitNode) nodes.get(1);

                // With two nodes, one must be the working tree or index; the other one supplies the commit.
                CommitNode refNode2;
                // Node 0 supplies the id when node 1 has a label source and node 0 has none.
                // Whenever node 0 has a label source, node 1 supplies it, even if it has one too.
                // Two nodes without a label source give null.
                if (!refNode1.hasLabelSource()) {
                    if (!refIdNode.hasLabelSource()) {
                        return null;
                    }

                    refNode2 = refNode1;
                } else {
                    refNode2 = refIdNode;
                }

                refId1 = refNode2.getCommitId();
                return refId1 != null ? new RollbackSelection(graphOptions.getItems(), refId1) : null;
            }
        }
    }
}
