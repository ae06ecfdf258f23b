/*
 * A checkable menu action that flips one column's visibility, stores the new state under its key,
 * and redraws through the owning AuthorColumn. Its check mark is set from the column's actual
 * visibility.
 */
package norterex;

final class AuthorToggleItem extends Action
{
	private final GraphColumn model;

	private final Preferences settings;

	private final String key;

	private final AuthorColumn column;

	public AuthorToggleItem(
		String name,
		GraphColumn model,
		Preferences settings,
		String key,
		AuthorColumn column)
	{
		this.model = model;
		this.settings = settings;
		this.key = key;
		this.column = column;

		setText( name );
		setSelectable( true );

		refreshCheckState();
	}

	@Override
	protected void execute()
	{
		// The new value is derived from the column itself, not from the check mark, so the stored
		// preference matches what is shown.
		boolean visible = model.isVisible();
		visible = !visible;

		settings.putBoolean( key, visible );
		model.setVisible( visible );
		column.invalidate();

		refreshCheckState();
	}

	public void refreshCheckState()
	{
		boolean visible = model.isVisible();
		setSelected( visible );
	}
}
