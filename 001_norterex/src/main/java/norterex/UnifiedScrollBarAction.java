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

		// The action toggles itself, so execute reads the state before the toggle and inverts it.
		setSelectable( true );
		syncChecked();
		// Keeps the checkbox in step when the option changes from elsewhere.
		options.addListener( changed -> syncChecked() );
	}

	@Override
	protected void execute()
	{
		// This writes the ignore-whitespace option of the options object.
		options.setUnifiedScrollBarVisible( !isSelected() );

		action.run();
	}

	private void syncChecked()
	{
		setSelected( options.isUnifiedScrollBarVisible() );
	}
}
