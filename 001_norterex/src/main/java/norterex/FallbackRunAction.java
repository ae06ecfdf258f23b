/*
 * Runs the first usable action from a chain of menu actions. The conflict solver comes first, then
 * fix-case-change, and each is taken only if it is registered and enabled. Failing both, the chain
 * falls back to stage or show-changes, chosen by the double-click-stage layout setting.
 */
package norterex;

import com.miratra.norterex.ActionIds;

class FallbackRunAction extends Action {

	final MenuActions menuActions;

	FallbackRunAction(MenuActions menuActions) {
		this.menuActions = menuActions;
	}

	@Override
	protected void execute() {
		Action action = this.menuActions.actionMap.findAction(ActionIds.conflictSolver);
		if ((action == null) || !action.isEnabled()) {
			action = this.menuActions.actionMap.findAction(ActionIds.fixCaseChange);
		}
		if ((action == null) || !action.isEnabled()) {
			action = this.menuActions.actionMap.findAction(
					this.menuActions.layout.isDoubleClickStage() ?
							ActionIds.stage :
							ActionIds.showChanges
			);
		}
		// The final double-click-stage choice is not checked for isEnabled here.
		if (action != null) {
			action.run();
		}
	}
}
