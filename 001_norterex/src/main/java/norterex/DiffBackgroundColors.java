/*
 * Keeps the diff background colours for modified, added and removed lines, each in a plain, a
 * Light and a CS variant, as ColorPreference entries under fixed keys in a settings node. The
 * theme hooks fill all nine entries from base colours: the light theme uses three fixed RGB
 * colours, and the dark theme uses three hex line colours over a dark base background. The getters
 * and setters read and write the stored entries.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public class DiffBackgroundColors extends EditorColors
{
	/**
	 * Nine entries in three groups, one per change kind. Each group has a base colour, a Light
	 * variant and a CS variant.
	 */
	private final ColorPreference modified;
	private final ColorPreference modifiedLight;
	private final ColorPreference added;
	private final ColorPreference addedLight;
	private final ColorPreference removed;
	private final ColorPreference removedLight;
	private final ColorPreference modifiedCS;
	private final ColorPreference addedCS;
	private final ColorPreference removedCS;

	/**
	 * Base colours for the light theme, given as RGB: modified reddish (255,200,200), added
	 * greenish (190,240,190), removed bluish (200,200,255). They are created once per class load
	 * and shared by all instances.
	 */
	private static Color modifiedColor = new Color( 255, 200, 200 );
	private static Color addedColor = new Color( 190, 240, 190 );
	private static Color removedColor = new Color( 200, 200, 255 );

	public DiffBackgroundColors()
	{
		this(SettingsSection.create());
	}

	protected DiffBackgroundColors(PrefsNode settings)
	{
		super(settings);

		// Each key must stay stable, because it identifies the stored colour in the settings node.
		modified = new ColorPreference(settings, "backgroundModified");
		modifiedLight = new ColorPreference(settings, "backgroundModifiedLight");
		added = new ColorPreference(settings, "backgroundAdded");
		addedLight = new ColorPreference(settings, "backgroundAddedLight");
		removed = new ColorPreference(settings, "backgroundRemoved");
		removedLight = new ColorPreference(settings, "backgroundRemovedLight");
		modifiedCS = new ColorPreference(settings, "backgroundModifiedCS");
		addedCS = new ColorPreference(settings, "backgroundAddedCS");
		removedCS = new ColorPreference(settings, "backgroundRemovedCS");
	}

	@Override
	public void applyDarkDefaults()
	{
		// The superclass defaults are applied first, then the nine diff colours. Each variant
		// follows one pattern: base is the line colour, Light is the line colour blended into the
		// dark base background with factor 0.2, and CS is deriveColor of the line colour with 0.8f
		// and 1.5f.
		super.applyDarkDefaults();

		final Color baseBackground = Colors.fromRgb( 0x302F2B );

		final int modifiedLineColor = 0x662828;
		applyColor(modified, Colors.fromRgb( modifiedLineColor ));
		applyColor(modifiedLight, Colors.blendWithFactor( baseBackground, Colors.fromRgb( modifiedLineColor ), 0.2 ));
		applyColor(modifiedCS, Colors.deriveColor( Colors.fromRgb( modifiedLineColor ), 0.8f, 1.5f ));

		final int addedLineColor = 0x286638;
		applyColor(added, Colors.fromRgb(addedLineColor));
		applyColor(addedLight, Colors.blendWithFactor( baseBackground, Colors.fromRgb( addedLineColor ), 0.2 ));
		applyColor(addedCS, Colors.deriveColor( Colors.fromRgb( addedLineColor ), 0.8f, 1.5f ));

		final int removedLineColor = 0x284766;
		applyColor(removed, Colors.fromRgb(removedLineColor));
		applyColor(removedLight, Colors.blendWithFactor( baseBackground, Colors.fromRgb( removedLineColor ), 0.2 ));
		applyColor(removedCS, Colors.deriveColor( Colors.fromRgb( removedLineColor ), 0.8f, 1.5f ));
	}

	@Override
	public void applyLightDefaults()
	{
		// In the light theme, each Light variant blends the base colour with white at factor 0.67,
		// and each CS variant is the base colour itself.
		super.applyLightDefaults();

		applyColor(modified, modifiedColor);
		applyColor(modifiedLight, Colors.blendWithFactor( modifiedColor, Colors.WHITE, 0.67 ));
		applyColor(modifiedCS, modifiedColor);

		applyColor(added, addedColor);
		applyColor(addedLight, Colors.blendWithFactor( addedColor, Colors.WHITE, 0.67 ));
		applyColor(addedCS, addedColor);

		applyColor(removed, removedColor);
		applyColor(removedLight, Colors.blendWithFactor( removedColor, Colors.WHITE, 0.67 ));
		applyColor(removedCS, removedColor);
	}

	/**
	 * The getters are annotated non-null and return whatever the matching ColorPreference
	 * currently holds; the setters write into the same entry.
	 */
	@NotNull
	public Color getModified()
	{
		Color result = this.modified.getColor();

		return result;
	}

	public void setModified(Color modified)
	{
		this.modified.setColor(modified);
	}

	@NotNull
	public Color getModifiedLight()
	{
		Color result = this.modifiedLight.getColor();

		return result;
	}

	public void setModifiedLight(Color modified)
	{
		this.modifiedLight.setColor(modified);
	}

	@NotNull
	public Color getAdded()
	{
		Color result = this.added.getColor();

		return result;
	}

	public void setAdded(Color added)
	{
		this.added.setColor( added );
	}

	@NotNull
	public Color getAddedLight()
	{
		Color result = this.addedLight.getColor();

		return result;
	}

	public void setAddedLight(Color added)
	{
		this.addedLight.setColor(added);
	}

	@NotNull
	public Color getRemoved()
	{
		Color result = this.removed.getColor();

		return result;
	}

	public void setRemoved(Color removed)
	{
		this.removed.setColor(removed);
	}

	@NotNull
	public Color getRemovedLight()
	{
		Color result = this.removedLight.getColor();

		return result;
	}

	public void setRemovedLight(Color removed)
	{
		this.removedLight.setColor(removed);
	}

	@NotNull
	public Color getModifiedCS()
	{
		Color result = this.modifiedCS.getColor();

		return result;
	}

	public void setModifiedCS(Color modified)
	{
		this.modifiedCS.setColor(modified);
	}

	@NotNull
	public Color getAddedCS()
	{
		Color result = this.addedCS.getColor();

		return result;
	}

	public void setAddedCS(Color added)
	{
		this.addedCS.setColor(added);
	}

	@NotNull
	public Color getRemovedCS()
	{
		Color result = this.removedCS.getColor();

		return result;
	}

	public void setRemovedCS(Color removed)
	{
		this.removedCS.setColor(removed);
	}
}
