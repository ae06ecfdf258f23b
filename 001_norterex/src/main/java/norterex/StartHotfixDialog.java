/*
 * Branch-name dialog for starting a hotfix: the constructor forwards its settings to
 * RemoteBranchNameDialog, and runFlow, given the chosen name and source branch, creates the
 * tracked hotfix branch through the flow operations. The fetch flag comes from the inherited
 * fetchRequested field, not from a parameter.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class StartHotfixDialog extends RemoteBranchNameDialog {
	StartHotfixDialog( StartHotfixAction action, String prefix, Set existingNames, ObjectHolder nameSource,
							  CommitRef3 sourceBranch, List branches, String initialName, String typeTitle, String typeKey,
							  String helpId, String description, Preferences preferences, String fetchKey, boolean fetchByDefault,
							  Image icon, WindowPlacementProvider placer, ShellScope shellScope ) {
		super( prefix, existingNames, nameSource, sourceBranch, branches, initialName, typeTitle, typeKey, helpId, description,
				 preferences, fetchKey, fetchByDefault, icon, placer, shellScope );
	}

	@Override
	protected void runFlow( @NotNull String name, @NotNull CommitRef3 branch, @NotNull GitFlowFacade flowOperations,
						   @NotNull RepositoryChangeListener listener, @NotNull OutputListener output ) throws GitException {
		// The new branch is created from the given branch, fetching first if requested; the user's
		// choice for a diverged branch is passed along with it.
		flowOperations.createOperations().createTracked( name, branch, fetchRequested,
																	  new BranchDivergedHandler( this.getTitle(), this.getParentSource() ), listener,
																	  output );
	}
}
