package norterex;

/**
 * Selects the local branches of the branches view whose tracked branch is gone.
 */
final class SelectObsoleteBranchesAction extends Action {
	private final BranchPanel panel;

	SelectObsoleteBranchesAction(BranchPanel panel) {
		this.panel = panel;
	}

	@Override
	protected void execute() {
		this.panel.setupObsoleteFilter();
	}
}
