/*
 * Loads and stores the base and extended log-root strings in a preference node. Construction also
 * migrates the older "previousRoots" collection.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Support for loading base and extended root data for the log panel from the preferences.
 */
public final class LogRootSettings
{
	private final PrefsNode settings;

	@Nullable
	private String baseRoots;

	@Nullable
	private String extendedRoots;

	public LogRootSettings(PrefsNode settings)
	{
		this.settings = settings;

		// Upgrade previous format
		List subRoots = new ArrayList();
		ConfigUtils.readCollection( "previousRoots", subRoots, settings );
		settings.remove( "previousRoots" );
		if (subRoots.size() > 0)
			baseRoots = (String)subRoots.getFirst();
		else
			baseRoots = null;

		baseRoots = settings.getString( "baseRoots", baseRoots );
		extendedRoots = settings.getString( "extendedRoots", null );
	}

	/**
	 * When no value exists, the serialized NONE roots are cached in the field but not written to
	 * preferences until setRoots.
	 */
	@NotNull
	public String getBaseRoots()
	{
		if (baseRoots == null)
			baseRoots = LogRoots.serialize( LogRoots.NONE );

		return baseRoots;
	}

	@Nullable
	public String getExtendedRoots()
	{
		return extendedRoots;
	}

	/**
	 * Updates both fields and both preference keys together, so the cached values and the stored
	 * ones match.
	 */
	public void setRoots(@NotNull String baseRoots, @Nullable String extendedRoots)
	{
		this.baseRoots = baseRoots;
		this.extendedRoots = extendedRoots;
		settings.putString( "baseRoots", baseRoots );
		ConfigUtils.putString( "extendedRoots", extendedRoots, settings );
	}
}
