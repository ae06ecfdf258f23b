/*
 * Runs a dialog's runFlow with its captured name and base, keeping the name in nameSource
 * meanwhile. If runFlow throws, the clearing step is skipped, so the name stays for the next
 * dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DialogFlowRunner extends AbstractEnvironmentTask {
    final BranchNameDialog dialog;

    DialogFlowRunner(BranchNameDialog dialog, RepoPaths model, GitFlowConfig config) {
        super(model, config);
        this.dialog = dialog;
    }

    @Override
    protected boolean handleEnvironment(@NotNull GitFlowFacade workflow, @NotNull OutputListener outputListener, @NotNull RepositoryChangeListener changeListener) throws GitException {
        this.dialog.nameSource.swapValue(this.dialog.resolvedName);
        this.dialog.runFlow(this.dialog.resolvedName, this.dialog.resolvedBase, workflow, changeListener, outputListener);
        this.dialog.nameSource.swapValue((Object)null);
        return false;
    }
}
