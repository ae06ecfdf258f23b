/*
 * Scoped operation that prepares and shows a start dialog for one repository. isApplicable reads
 * the first repository of the set and returns false when it has no Git Flow config. Otherwise it
 * gathers the candidate base branches and asks the owning action for the existing names and a
 * fallback name. It passes everything to the factory and shows the dialog with a FlowDialogOpener,
 * which later runs the flow.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FlowDialogTask extends ScopedOperation {
    final RepositoryActionContext context;
    final BranchNameDialogFactory dialogFactory;
    final BranchFlowAction owner;

    FlowDialogTask(BranchFlowAction owner, Set branches, ActionContext2 actionContext, RepositoryActionContext repositoryContext, BranchNameDialogFactory dialogFactory) {
        this.owner = owner;
        this.context = repositoryContext;
        this.dialogFactory = dialogFactory;
        super(branches, actionContext);
    }

    @Override
    protected boolean isApplicable(@NotNull Set branches) {
        // The set must be non-empty, because iterator().next() throws NoSuchElementException on an
        // empty set. Any repositories after the first are ignored.
        RepositoryInfo model = (RepositoryInfo) branches.iterator().next();
        GitFlowConfig config = model.getFlowConfig();
        if (config == null) {
            return false;
        } else {
            // Candidates are the head first, then the selected ref if it is a branch other than
            // the head. Example: head develop with feature/x selected gives [develop, feature/x];
            // selecting develop gives [develop]. With no head and no branch selected the list is
            // empty, and the dialog then adds its start branch.
            List startBranches = new ArrayList();
            CommitRef3 currentBranch = model.getHead();
            if (currentBranch != null) {
                startBranches.add(currentBranch);
            }

            BranchNode selection = this.context.getBranchNode().firstRef();
            if (selection != null) {
                CommitRef3 selectedBranch = selection.getState();
                if (selectedBranch.isBranch() && ! startBranches.contains(selectedBranch)) {
                    startBranches.add(selectedBranch);
                }
            }

            // The Pair order is a contract: first holds the set of existing names, second holds
            // the fallback name.
            Pair names = this.owner.computeNames(model.getRefDatabase().getRefStore(), model.getFlowConfig());
            String fallbackName = (String) names.second;
            Set existingNames = (Set) names.first;
            GitConfig gitConfig = Assertions.requireNotNull(model.getTagInfo());
            boolean enabled = GitFlowConfig.hasBranchesIn(config, model.getGitRepo());
            BranchNameDialog dialog = this.dialogFactory.createDialog(model, existingNames,
                    this.owner.nameSource, fallbackName, startBranches, config,
                    gitConfig, enabled, this.owner.repositorySettings.getEditorPair().getFirst(),
                    this.owner.repositoryModel.getShellScope());
            dialog.show(new FlowDialogOpener(this, dialog, model, config));
            return true;
        }

    }
}
