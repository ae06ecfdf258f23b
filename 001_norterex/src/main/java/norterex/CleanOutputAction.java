package norterex;

/**
 * Removes every output entry that has been started; enabled while there is such an entry.
 */
final class CleanOutputAction extends Action {
	private final OutputRoot root;

	CleanOutputAction(OutputRoot root) {
		super("Clear");
		this.root = root;
	}

	@Override
	protected boolean isEnabled() {
		// With age 0 every started entry counts, so one such entry turns the action on.
		return !root.selectExpired(0).isEmpty();
	}

	@Override
	protected void execute() {
		root.clearAll();
	}
}
