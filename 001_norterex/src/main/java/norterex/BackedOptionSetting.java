/*
 * A settings adapter whose change hook refreshes one DiffDocument after each setting is written
 * through it.
 */
package norterex;

public final class BackedOptionSetting extends CompareSettingsAdapter
{
	private final DiffDocument target;

	public BackedOptionSetting( ComparePreferences options, DiffDocument target )
	{
		super( options );

		this.target = target;
	}

	@Override
	protected void onSettingChanged()
	{
		target.refresh();
	}
}
