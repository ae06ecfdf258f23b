/*
 * Support start dialog that ignores the chosen base. It starts the new branch from a fixed digest
 * wrapped in a DigestLabel, still passing the entered name and the fetch choice.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class SupportStartHandlerDialog extends RemoteBranchNameDialog {
    /**
     * Set before the super call, so it already holds the digest while the base constructors run.
     */
    final Sha1Digest handler;

    SupportStartHandlerDialog(SupportFlowAction owner, String prefix, Set<String> existingNames,
                              ObjectHolder nameSource, CommitRef3 startBranch,
                              List<CommitRef3> branches, String fallbackName,
                              String typeTitle, String typeKey, String title, String summary, Preferences fetchPreference,
                              String fetchPreferenceId, boolean fetchByDefault, Image icon,
                              WindowPlacementProvider windowPlacementProvider,
                              ShellScope shellScope, Sha1Digest handler) {
        this.handler = handler;
        super(prefix, existingNames, nameSource, startBranch, branches, fallbackName,
                typeTitle, typeKey, title, summary, fetchPreference, fetchPreferenceId, fetchByDefault, icon,
                windowPlacementProvider, shellScope);
    }

    @Override
    protected void runFlow(@NotNull String name, @NotNull CommitRef3 base, @NotNull GitFlowFacade flow,
                           @NotNull RepositoryChangeListener changeListener, @NotNull OutputListener outputListener) throws GitException {
        // The base argument is not used here. startWithHandler supplies an empty branch list, so
        // no chooser is shown and base would be the start branch in any case.
        flow.createOperations().startBranch(name, new DigestLabel(this.handler),
                this.fetchRequested, changeListener, outputListener);
    }
}
