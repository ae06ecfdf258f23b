/*
 * A branch-name dialog for starting a release. It passes all its configuration to
 * RemoteBranchNameDialog and adds only runFlow, which starts the branch through the git-flow
 * operations.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class FlowStartReleaseOperation extends RemoteBranchNameDialog {
    FlowStartReleaseOperation(FlowStartReleaseAction action, String prefix,
                              Set names, ObjectHolder destRef, CommitRef3 base,
                              List runtimeOptions, String typeName, String typeNameTitle,
                              String typeNameShort, String customId,
                              String customDescription, Preferences settings, String fetchOptionName,
                              boolean defaultFetch, Image customImage, WindowPlacementProvider sR,
                              ShellScope uiScope) {
        super(prefix, names, destRef, base, runtimeOptions, typeName, typeNameTitle, typeNameShort, customId,
                customDescription, settings, fetchOptionName, defaultFetch, customImage, sR, uiScope);
    }

    @Override
    protected void runFlow(@NotNull String name, @NotNull CommitRef3 lastCommit, @NotNull GitFlowFacade flowOps,
                           @NotNull RepositoryChangeListener changeListener, @NotNull OutputListener outputListener) throws GitException {
        // fetchRequested is read from the inherited dialog state. A diverged branch is passed to a
        // BranchDivergedHandler built with this dialog's title and parent source.
        flowOps.createOperations().startBranchFlow(name, lastCommit, fetchRequested,
                new BranchDivergedHandler(getTitle(), getParentSource()), changeListener, outputListener
        );
    }
}
