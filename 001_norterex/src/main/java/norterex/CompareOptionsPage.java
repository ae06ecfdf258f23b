/*
 * Builds the compare options dialog content and forwards each control change to a
 * CompareSettingsAdapter. createPage makes one page object and returns an action whose builder
 * lambda lays out two pages: General, built by the buildControl that this class does not define,
 * and Compare, built by buildControls. The control fields stay null until buildControls runs.
 * editorChanged matches the changed editor against those fields by identity and writes the new
 * value through the adapter, which then fires its change hook.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class CompareOptionsPage extends SettingsPage
{
	private final CompareSettingsAdapter settings;

	private CheckBoxField trimInnerLineCheck;
	private CheckBoxField splitCheck;
	private CheckBoxField coalesceCheck;
	private RadioGroup innerLineCombo;

	/**
	 * The page object is created once, before any UI exists. Each page gets its own child mnemonic
	 * assigner, so mnemonics are unique within a page but not across pages.
	 */
	@NotNull
	public static Action createPage( final IntPairWrapper target, final CompareSettingsAdapter settings, @NotNull ShellScope ctx )
	{
		final CompareOptionsPage result = new CompareOptionsPage( target, settings );
		return new TextSettingsAction( (assigner, parent1) -> {
			final ControlBuilder builder = ControlBuilder.create(parent1);

			result.buildControl( assigner.addChild(), builder.addPage( CompareLabels.getGeneralLabel() ) );
			result.buildControls( assigner.addChild(), builder.addPage( CompareLabels.getCompareLabel() ) );

			return builder.getControl();
		}, ctx );
	}

	/**
	 * Returns an action that links the given pair when run; it builds no controls.
	 */
	@NotNull
	public static Action createEditorPage( final LinkPair target )
	{
		return new OptionsSaveAction( target );
	}

	protected CompareOptionsPage( IntPairWrapper target, CompareSettingsAdapter settings )
	{
		super( target );

		this.settings = settings;
	}

	@Override
	public void editorChanged(@NotNull Editor editor )
	{
		// Identity checks only match controls made by buildControls. Any other editor, including
		// those on the General page, goes to the superclass.
		if( editor == innerLineCombo )
		{
			settings.setInnerLineComparisonType( (WordDiffMode)innerLineCombo.getSelectedValue() );
		}
		else if( editor == trimInnerLineCheck )
		{
			settings.setTrimInnerLineChanges( trimInnerLineCheck.isChecked() );
		}
		else if( editor == splitCheck )
		{
			settings.setSplitLeadingAndTrailing( splitCheck.isChecked() );
		}
		else if( editor == coalesceCheck )
		{
			settings.setCoalesceNearbyChanges( coalesceCheck.isChecked() );
		}
		else
		{
			super.editorChanged( editor );
		}
	}

	public void buildControls(MnemonicAssigner assigner, Composite parent )
	{
		final Composite control = WidgetFactory.createPanel( parent );

		innerLineCombo = new RadioGroup( CompareLabels.getInnerLineComparisonLabel(), control );
		// Adds one radio item per WordDiffMode constant, in declaration order, so a new constant
		// shows up here without further code.
		for( WordDiffMode type : WordDiffMode.values() )
		{
			innerLineCombo.addItem( type );
		}
		// Each control gets its current value before bind(this), so the page is attached as a
		// listener only once the controls show the stored settings.
		innerLineCombo.setSelectedValue( settings.getInnerLineComparisonType() );
		innerLineCombo.bind( this );

		splitCheck = new CheckBoxField("Split leading/trailing added or removed lines into separate blocks", control );
		splitCheck.setChecked( settings.isSplitLeadingAndTrailing() );
		splitCheck.bind( this );

		coalesceCheck = new CheckBoxField("Coalesce nearby change blocks", control );
		coalesceCheck.setChecked( settings.isCoalesceNearbyChanges() );
		coalesceCheck.bind( this );

		trimInnerLineCheck = new CheckBoxField(CompareLabels.getTrimInnerLineLabel(), control);
		trimInnerLineCheck.setChecked( settings.isTrimInnerLineChanges() );
		trimInnerLineCheck.bind( this );

		// Mnemonics and the row below follow the visual order of combo, trim, split and coalesce,
		// not the order in which the controls were created.
		innerLineCombo.applyTo( assigner );
		trimInnerLineCheck.attachTo( assigner );
		splitCheck.attachTo( assigner );
		coalesceCheck.attachTo( assigner );

		final ControlRow row = ControlRow.create( control );
		row.add( innerLineCombo );
		row.addSeparator();
		row.add( trimInnerLineCheck );
		row.addSeparator();
		row.add( splitCheck );
		row.addSeparator();
		row.add( coalesceCheck );
	}
}
