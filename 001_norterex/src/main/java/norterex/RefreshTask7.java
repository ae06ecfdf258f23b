package norterex;

/**
 * Adapts a drop action into an Action; the options argument is not stored.
 */
class RefreshTask7 extends Action {

	final DropAction task;

	RefreshTask7(DropMenuBuilder options, DropAction task) {
		this.task = task;
	}

	@Override
	protected void execute() {
		this.task.execute();
	}
}
