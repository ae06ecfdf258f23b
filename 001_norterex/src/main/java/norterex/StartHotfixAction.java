/*
 * Start-hotfix action, eligible only on the master branch node. computeNames pairs the names
 * gathered by collectAllNames with the next suggested hotfix name from nextHotfixName.
 * createFlowDialog opens a StartHotfixDialog that forks from the master ref, uses the configured
 * hotfix prefix, and remembers the fetch choice under "hotfix.start.fetch".
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Creates new Hotfix Branch */
public final class StartHotfixAction extends BranchFlowAction {
	public StartHotfixAction( @NotNull ActionContext2 context, @NotNull ActionOptions options, boolean alwaysAvailable ) {
		super( context, options, false, alwaysAvailable );
	}

	@Override
	protected boolean isEligible( BranchesViewSelection node ) {
		return node.isMasterBranch();
	}

	@Override
	protected Pair computeNames( @NotNull Repository4 refStore, @NotNull GitFlowConfig flowConfig ) {
		return new Pair( FlowOperations.collectAllNames( true, true, refStore, flowConfig ),
					   FlowOperations.nextHotfixName( refStore, flowConfig ) );
	}

	@Override
	protected BranchNameDialog createFlowDialog( Set existingNames, ObjectHolder nameSource, String initialName, List branches,
							GitFlowConfig flowConfig, GitConfig gitConfig, boolean fetchByDefault,
							WindowPlacementProvider placer, ShellScope shellScope ) {
		// The description text includes the configured master branch name, so the dialog states
		// which branch the new hotfix forks from.
		return new StartHotfixDialog( this, flowConfig.getHotfixPrefix(), existingNames, nameSource, flowConfig.getMasterRef(),
								 branches, initialName, "Hotfix", "hotfix", "sgFlowHotfixStart",
								 "Enter the name of the new hotfix branch. This operation will fork a new branch from the '"
									 + flowConfig.getMasterBranch() + "' branch.", options.getPreferences(), "hotfix.start.fetch", fetchByDefault,
								 com.miratra.norterex.Icons.getBugfixStartImage(), placer, shellScope );
	}

	@Override
	protected String refreshView() {
		return "Start Hotfix";
	}
}
