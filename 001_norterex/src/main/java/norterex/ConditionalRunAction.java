package norterex;

import com.miratra.norterex.ActionIds;

class ConditionalRunAction extends Action {

	final MenuActions menuActions;

	ConditionalRunAction(MenuActions menuActions) {
		this.menuActions = menuActions;
	}

	@Override
	protected void execute() {
		// Double-click staging runs unstage, otherwise show-changes; an unregistered action is
		// skipped.
		Action action = this.menuActions.actionMap.findAction(
				this.menuActions.layout.isDoubleClickStage() ?
						ActionIds.unstage :
						ActionIds.showChanges
		);
		if (action != null) {
			action.run();
		}
	}
}
