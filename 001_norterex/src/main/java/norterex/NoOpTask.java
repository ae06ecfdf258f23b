package norterex;

/**
 * Placeholder action that only carries a tooltip and does nothing when run.
 */
class NoOpTask extends Action {

	NoOpTask(DropMenuBuilder options, String tooltipText) {
		super(tooltipText);
	}

	@Override
	protected void execute() {
		// nothing to do here
	}
}
