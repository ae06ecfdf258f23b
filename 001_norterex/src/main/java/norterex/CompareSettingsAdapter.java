/*
 * Wraps a ComparePreferences object for a UI and exposes four of its settings. Each setter writes
 * through to the preferences and then calls onSettingChanged, even when the preferences skip an
 * unchanged value.
 */
package norterex;

public abstract class CompareSettingsAdapter
{
	private final ComparePreferences options;

	/**
	 * Subclasses react here, for example by refreshing a view. It runs after the new value is
	 * already stored.
	 */
	protected abstract void onSettingChanged();

	protected CompareSettingsAdapter( ComparePreferences options )
	{
		this.options = options;
	}

	public final WordDiffMode getInnerLineComparisonType()
	{
		return options.getInnerLineComparisonType();
	}

	public final void setInnerLineComparisonType( WordDiffMode type )
	{
		options.setInnerLineComparisonType( type );

		onSettingChanged();
	}

	public final boolean isSplitLeadingAndTrailing()
	{
		return options.isSplitLeadingAndTrailing();
	}

	public final void setSplitLeadingAndTrailing( boolean value )
	{
		options.setSplitLeadingAndTrailing( value );

		onSettingChanged();
	}

	public final boolean isCoalesceNearbyChanges()
	{
		return options.isCoalesceNearbyChanges();
	}

	public final void setCoalesceNearbyChanges( boolean value )
	{
		options.setCoalesceNearbyChanges( value );

		onSettingChanged();
	}

	public final boolean isTrimInnerLineChanges()
	{
		return options.isTrimInnerLineChanges();
	}

	public final void setTrimInnerLineChanges( boolean value )
	{
		options.setTrimInnerLineChanges( value );

		onSettingChanged();
	}
}
