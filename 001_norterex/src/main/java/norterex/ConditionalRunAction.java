package norterex;

import com.miratra.norterex.ActionIds;

class ConditionalRunAction extends Action {

	final MenuActions menuActions;

	ConditionalRunAction(MenuActions menuActions) {
		this.menuActions = menuActions;
	}

	@Override
	protected void execute() {
		// Tree layout runs unstage, other layouts run show-changes; an unregistered action is
		// skipped.
		Action action = this.menuActions.actionMap.findAction(
				this.menuActions.layout.isTree() ?
						ActionIds.unstage :
						ActionIds.showChanges
		);
		if (action != null) {
			action.run();
		}
	}
}
