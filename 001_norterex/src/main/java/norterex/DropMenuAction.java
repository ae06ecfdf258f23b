/*
 * Action that runs the wrapped drop task when executed; the options argument is not kept.
 */
package norterex;

class DropMenuAction extends Action {

	final DropAction task;

	DropMenuAction(DropMenuBuilder options, DropAction task) {
		this.task = task;
	}

	@Override
	protected void execute() {
		this.task.execute();
	}
}
