package norterex;

public final class IgnoreWhitespaceAction extends Action
{
	private final ComparePreferences options;

	private final Runnable action;

	public IgnoreWhitespaceAction( ComparePreferences options, Runnable action )
	{
		super();

		this.action = action;
		this.options = options;

		// The toolbar and the menu toggle the check state before execute, a direct run does not, so
		// execute flips the option itself.
		setSelectable( true );
		syncChecked();
		// Keeps the checkbox in step when the option changes from elsewhere.
		options.addListener( changed -> syncChecked() );
	}

	@Override
	protected void execute()
	{
		// This writes the ignore-whitespace option of the options object.
		options.setIgnoreWhitespaces( !options.isIgnoreWhitespaces() );

		action.run();
	}

	private void syncChecked()
	{
		setSelected( options.isIgnoreWhitespaces() );
	}
}
