/*
 * An action whose execution delegates to the given file action handler's selection handling.
 */
package norterex;

class WorkTreeActionRunner extends Action {

	final FileActionHandler handler;

	WorkTreeActionRunner(WorkTreeFrame frame, FileActionHandler handler) {
		this.handler = handler;
	}

	@Override
	protected void execute() {
		this.handler.handleSelection();
	}
}
