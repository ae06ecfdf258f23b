package norterex;

/**
 * Selects the local branches of the branches view whose tracked branch is gone.
 */
final class ActionBinding extends Action {
	private final BranchPanel panel;

	ActionBinding(BranchPanel panel) {
		this.panel = panel;
	}

	@Override
	protected void execute() {
		// The filtering work lives in the panel; this action only starts it.
		this.panel.setupObsoleteFilter();
	}
}
