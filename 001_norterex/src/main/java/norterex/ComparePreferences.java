/*
 * Holds the persisted compare options in a PrefsNode and turns them into the LineCompareOptions a
 * DiffDocument uses. Each option is a BooleanPreference, a WhitespaceSettings object, or a
 * WordDiffMode saved by hand under a fixed key. Text display settings live in the "textSettings"
 * child node. copyFrom and attach copy every value from another instance. register pushes the
 * built options and then the text settings into a document. Whitespace handling also depends on
 * one global property shared by all instances.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;

public final class ComparePreferences implements Linkable, GroupSettings 
{
	/**
	 * The default applies only when the node has no saved value; the constructor replaces it with
	 * the loaded preference.
	 */
	private WordDiffMode innerLineComparisonType = WordDiffMode.ALPHA_NUMERIC;

	private final PrefsNode settings;
	private final TextDisplaySettings textSettings;

	private final BooleanPreference ignoreLineSeparators;
	private final WhitespaceSettings whitespaceSettings;
	private final BooleanPreference ignoreCaseChanges;
	private final BooleanPreference trimInnerLineChanges;
	private final BooleanPreference unifiedScrollBarVisible;
	private final BooleanPreference splitLeadingAndTrailing;
	private final BooleanPreference coalesceNearbyChanges;

	/**
	 * Static, so all instances read the same global ignore-all-whitespace property.
	 */
	private final static BooleanProperty ignoreAllWhitespaceProp = new IgnoreAllWhitespaceDesc();

	@NotNull
	public static LinkPair wrapInEditor( @NotNull ComparePreferences options )
	{
		// Pairs the given options with a fresh instance backed by a new settings section. The
		// second element is a new ComparePreferences, which is why callers may cast it to that
		// type.
		return new LinkPair( options, new ComparePreferences() );
	}

	public ComparePreferences()
	{
		this(SettingsSection.create());
	}

	public ComparePreferences( @NotNull PrefsNode settings )
	{
		this.settings = settings;
		this.textSettings = new TextDisplaySettings( settings.getOrAddChild( "textSettings" ));

		// Defaults: line separators ignored (true), case changes not ignored (false), inner-line
		// trim on (true), unified scroll bar shown (true), split off (false), coalesce on (true).
		ignoreLineSeparators = new BooleanPreference("ignoreLineSeparators", true, settings);
		whitespaceSettings = new WhitespaceSettings( settings );
		ignoreCaseChanges = new BooleanPreference("ignoreCaseChanges", false, settings);
		trimInnerLineChanges = new BooleanPreference("trimInnerLineChanges", true, settings);
		unifiedScrollBarVisible = new BooleanPreference("unifiedScrollBarVisibleOption", true, settings);
		innerLineComparisonType = WordDiffMode.loadPreference("innerLineComparisonType", innerLineComparisonType, settings );
		splitLeadingAndTrailing = new BooleanPreference("splitLeadingAndTrailingAdditionsAndRemovals", false, settings );
		coalesceNearbyChanges = new BooleanPreference("coalesceNearbyChangeBlocks", true, settings );
	}

	public void copyFrom( @NotNull ComparePreferences other )
	{
		// Text settings are copied first; the boolean options follow. The comparison type goes
		// through its setter, so it is persisted only if it differs.
		textSettings.copyFrom( other.textSettings );

		ignoreLineSeparators.setValue(other.ignoreLineSeparators.getValue());
		// This copies the ignore-whitespace option; the separate unified scroll bar visibility
		// preference is copied a few lines below.
		setIgnoreWhitespaces( other.isIgnoreWhitespaces() );
		ignoreCaseChanges.setValue(other.ignoreCaseChanges.getValue());
		trimInnerLineChanges.setValue(other.trimInnerLineChanges.getValue());
		unifiedScrollBarVisible.setValue(other.unifiedScrollBarVisible.getValue());
		setInnerLineComparisonType( other.innerLineComparisonType );
		splitLeadingAndTrailing.setValue(other.splitLeadingAndTrailing.getValue());
		coalesceNearbyChanges.setValue(other.coalesceNearbyChanges.getValue());
	}

	@Override
	public void attach(@NotNull Linkable linkable )
	{
		// Assumes the linked object is another ComparePreferences; any other type throws
		// ClassCastException.
		copyFrom((ComparePreferences)linkable);
	}

	@Override
	public void register( @NotNull DiffDocument doc )
	{
		// The compare options are set before the text settings are saved to the same document.
		doc.setOptions(createSettings());

		textSettings.saveTo( doc );
	}

	public LineCompareOptions createSettings()
	{
		// Picks the whitespace mode. With ignore-whitespace on and the global property true, the
		// mode is all. With it on and the property false, the mode is leading_and_trailing. With
		// it off, the mode is none whatever the property holds.
		final WhitespaceMode mode = whitespaceSettings.getIgnoreWhitespaces()
			? ignoreAllWhitespaceProp.getValueSynchronized() ? WhitespaceMode.all : WhitespaceMode.leading_and_trailing
			: WhitespaceMode.none;
		return new LineCompareOptions(
			mode,
			isIgnoreCaseChanges(),
			isIgnoreLineSeparators(),
			isTrimInnerLineChanges(),
			innerLineComparisonType,
			new CompareBlockBuildOptions(
				splitLeadingAndTrailing.getValue(),
				coalesceNearbyChanges.getValue() ));
	}

	@NotNull
	public WordDiffMode getInnerLineComparisonType()
	{
		WordDiffMode result = this.innerLineComparisonType;

		return result;
	}

	public void setInnerLineComparisonType( WordDiffMode type )
	{
		// The early return skips the save when the value is unchanged. Changing the default
		// ALPHA_NUMERIC to any other mode writes it under "innerLineComparisonType".
		if( type == innerLineComparisonType ) return;
		innerLineComparisonType = type;

		WordDiffMode.savePreference( "innerLineComparisonType", type, settings );
	}

	public boolean isSplitLeadingAndTrailing()
	{
		return splitLeadingAndTrailing.getValue();
	}

	public void setSplitLeadingAndTrailing( boolean flag )
	{
		// Unchanged values never reach setValue; the coalesce and trim setters below follow the
		// same rule.
		if( splitLeadingAndTrailing.getValue() == flag ) return;
		splitLeadingAndTrailing.setValue( flag );
	}

	public boolean isCoalesceNearbyChanges()
	{
		return coalesceNearbyChanges.getValue();
	}

	public void setCoalesceNearbyChanges( boolean flag )
	{
		if( coalesceNearbyChanges.getValue() == flag ) return;
		coalesceNearbyChanges.setValue( flag );
	}

	public boolean isTrimInnerLineChanges()
	{
		return trimInnerLineChanges.getValue();
	}

	public void setTrimInnerLineChanges(boolean trimInnerLineChanges )
	{
		if( trimInnerLineChanges == isTrimInnerLineChanges() ) return;

		this.trimInnerLineChanges.setValue( trimInnerLineChanges );
	}

	@NotNull
	public TextDisplaySettings getTextSettings() {
		TextDisplaySettings result = this.textSettings;

		return result;
	}

	private boolean isIgnoreLineSeparators() {
		return ignoreLineSeparators.getValue();
	}

	@NotNull
	public BooleanPreference getIgnoreLineSeparators() {
		BooleanPreference result = this.ignoreLineSeparators;

		return result;
	}

	public boolean isIgnoreWhitespaces()
	{
		return whitespaceSettings.getIgnoreWhitespaces();
	}

	public void setIgnoreWhitespaces( boolean value )
	{
		whitespaceSettings.setIgnoreWhitespaces( value );
	}

	/**
	 * Only whitespace setting changes reach these listeners; the other options have no listener
	 * hook here.
	 */
	public void addListener( ChangeListener2 listener )
	{
		whitespaceSettings.addListener( listener );
	}

	public void setIgnoreWhitespacesEnabled( boolean value )
	{
		whitespaceSettings.setEnabled( value );
	}

	private boolean isIgnoreCaseChanges() {
		return ignoreCaseChanges.getValue();
	}

	@NotNull
	public BooleanPreference getIgnoreCaseChanges() {
		BooleanPreference result = this.ignoreCaseChanges;

		return result;
	}

	@NotNull
	public BooleanPreference getUnifiedScrollBarVisibleSetting()
	{
		BooleanPreference result = this.unifiedScrollBarVisible;

		return result;
	}
}
