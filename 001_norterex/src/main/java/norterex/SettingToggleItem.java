/*
 * A checkable action whose check mark means "not showing all refs". Clicking it stores the check
 * state under its key and sets showAllRefs to the inverse, and a branch-change listener re-syncs
 * the mark.
 */
package norterex;

class SettingToggleItem extends Action
{
	private final Preferences settings;

	private final String key;

	private final RefLogPanelModel viewModel;

	public SettingToggleItem(String name, Preferences settings, String key, RefLogPanelModel viewModel)
	{
		this.settings = settings;
		this.key = key;
		this.viewModel = viewModel;

		setText( name );
		setSelectable( true );

		updateCheck();
		viewModel.addBranchChangeListener(
			model -> updateCheck() );
	}

	@Override
	protected void execute()
	{
		boolean show = isSelected();
		settings.putBoolean( key, show );
		viewModel.setShowAllRefs( !show );
	}

	private void updateCheck()
	{
		// Checked exactly when all refs are not shown, matching the inverse that execute applies.
		boolean enabled = !viewModel.isShowAllRefs();
		setSelected( enabled );
	}
}
