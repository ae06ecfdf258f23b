package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Editor and diff colors plus the background colors of conflicting lines, persisted in a
 * preferences node.
 */
public class ConflictColorSettings extends DiffBackgroundColors
{
	private final ColorPreference conflict;
	private final ColorPreference conflictLight;

	/**
	 * Static, so every instance uses this one Color object for its light defaults.
	 */
	private static Color conflictColor = new Color( 255, 200, 140 );

	public ConflictColorSettings()
	{
		this(SettingsSection.create());
	}

	public ConflictColorSettings(PrefsNode settings)
	{
		super(settings);

		conflict = new ColorPreference(settings, "backgroundConflict");
		conflictLight = new ColorPreference(settings, "backgroundConflictLight");
	}

	@Override
	public void applyDarkDefaults()
	{
		// The superclass defaults come first, so the conflict colors are set on top of the diff
		// colors.
		super.applyDarkDefaults();

		final Color baseBackground = Colors.fromRgb( 0x302F2B );
		final int conflictLineColor = 0x665028;
		applyColor(conflict, Colors.fromRgb( conflictLineColor ));
		// The light variant is derived from the conflict line color and the dark background, so
		// changing conflictLineColor moves both colors.
		applyColor(conflictLight, Colors.blendWithFactor( baseBackground, Colors.fromRgb( conflictLineColor ), 0.2 ));
	}

	@Override
	public void applyLightDefaults()
	{
		super.applyLightDefaults();

		applyColor(conflict, conflictColor);
		// The light variant is blended from conflictColor and white, so it follows any change of
		// conflictColor.
		applyColor(conflictLight, Colors.blendWithFactor( conflictColor, Colors.WHITE, 0.67 ));
	}

	@NotNull
	public Color getConflictColor()
	{
		return this.conflict.getColor();
	}

	public void setConflictColor(Color color)
	{
		this.conflict.setColor(color);
	}

	@NotNull
	public Color getConflictLightColor()
	{
		return this.conflictLight.getColor();
	}

	public void setConflictLightColor(Color color)
	{
		this.conflictLight.setColor(color);
	}
}
