/*
 * Action that opens the registration dialog in its stored scope, with a completion handler that
 * does nothing.
 */
package norterex;

class RegisterAction3 extends Action
{
	final ShellScope context;
	final RegisterCommands registerCommands;
	RegisterAction3(final RegisterCommands registerCommands, final String title, ShellScope context)
	{
		super(title);
		this.registerCommands = registerCommands;
		this.context = context;
	}
	@Override
	protected void execute()
	{
		registerCommands.openRegistration(()-> {}, context);
	}
}
