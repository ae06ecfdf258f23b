package norterex;

public final class UnifiedScrollBarAction extends Action
{
	private final CompareOptions3 options;

	private final Runnable action;

	public UnifiedScrollBarAction( CompareOptions3 options, Runnable action )
	{
		super();

		this.action = action;
		this.options = options;

		// The menu item ticks the action before it runs, so execute inverts the option, not the tick.
		setSelectable( true );
		syncChecked();
		// Keeps the checkbox in step when the option changes from elsewhere.
		options.addListener( changed -> syncChecked() );
	}

	@Override
	protected void execute()
	{
		// This writes the ignore-whitespace option of the options object.
		options.setUnifiedScrollBarVisible( !options.isUnifiedScrollBarVisible() );

		action.run();
	}

	private void syncChecked()
	{
		setSelected( options.isUnifiedScrollBarVisible() );
	}
}
