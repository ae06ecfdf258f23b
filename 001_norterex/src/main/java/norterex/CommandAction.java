/*
 * An action that starts the FindSession it was built with each time it executes.
 */
package norterex;

class CommandAction extends Action {
	final FindSession command;

	CommandAction(DiffPanel panel, FindSession session) {
		this.command = session;
	}

	@Override
	protected void execute() {
		this.command.start();
	}
}
