/*
 * Support start dialog that starts the new branch from the resolved base and passes the fetch
 * choice along. The resolved base is the chooser's selection, or the start branch when there is no
 * chooser.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class SupportStartDialog extends RemoteBranchNameDialog {
    SupportStartDialog(SupportFlowAction owner, String prefix, Set existingNames,
                       ObjectHolder nameSource, CommitRef3 startBranch, List branches, String fallbackName,
                       String typeTitle, String typeKey, String title, String summary, Preferences fetchPreference,
                       String fetchPreferenceId, boolean fetchByDefault, Image icon, WindowPlacementProvider windowPlacementProvider,
                       ShellScope shellScope) {
        super(prefix, existingNames, nameSource, startBranch, branches, fallbackName,
                typeTitle, typeKey, title, summary, fetchPreference, fetchPreferenceId, fetchByDefault, icon,
                windowPlacementProvider, shellScope);
    }

    @Override
    protected void runFlow(@NotNull String name, @NotNull CommitRef3 base, @NotNull GitFlowFacade flow,
                           @NotNull RepositoryChangeListener changelistener, @NotNull OutputListener outputListener) throws GitException {
        // Called through DialogFlowRunner after hasChildShells, so fetchRequested already holds
        // the checkbox state and base already holds the chosen branch.
        flow.createOperations().startBranch(name, base, this.fetchRequested, changelistener, outputListener);
    }
}
