/*
 * Standard Window preferences page: a two-way radio pair chooses basic or advanced functionality,
 * and a checkbox controls branch deletion when finishing a feature. Both are loaded from
 * StandardActionsSettings in createControl and written back in save. initialize and save use
 * fields that createControl assigns, so it must run first.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class StandardWindowPage implements PageContent
{
  private final StandardActionsSettings settings;
  private RadioPairField functionalityCombo;
  private CheckBoxField deleteBranchCheckbox;

  public StandardWindowPage( @NotNull StandardActionsSettings settings )
  {
    this.settings = settings;
  }

  @Override
  public String getPageName()
  {
    return "Standard Window";
  }

  @NotNull
  @Override
  public Control createControl( @NotNull Composite parent )
  {
    Composite panel = WidgetFactory.createPanel( parent );
    this.functionalityCombo
      = new RadioPairField( "Functionality*", "Basic (for simple workflows)", "Advanced (merge, rebase, ignore, stashes, tags, history modifications)", false, panel );
    // Initial choice comes from isAdvanced, while save writes setAdvanced.
    this.functionalityCombo.setValue( this.settings.isAdvanced() );
    this.deleteBranchCheckbox = new CheckBoxField( "Delete branch", panel );
    this.deleteBranchCheckbox.setChecked( this.settings.isFinishDeleteBranch() );

    // Two titled rows, General then Finish Feature, each with a gap before its controls; endRow
    // separates them.
    ControlRow r = ControlRow.create( panel );
    r.addTitle( "General" );
    r.addGap();
    r.addControl( this.functionalityCombo );
    r.endRow();
    r.addTitle( "Finish Feature" );
    r.addGap();
    r.addControls( null, this.deleteBranchCheckbox );
    return panel;
  }

  @Override
  public void initialize( @NotNull MnemonicAssigner mnemonics )
  {
    this.functionalityCombo.attachTo( mnemonics );
    this.deleteBranchCheckbox.attachTo( mnemonics );
  }

  public void save()
  {
    // getValue yields a Boolean that is unboxed here; true stores advanced and false stores basic,
    // matching how setValue was fed from isAdvanced.
    boolean advanced =  this.functionalityCombo.getValue() .booleanValue();
    this.settings.setAdvanced( advanced );
    this.settings.setFinishDeleteBranch( this.deleteBranchCheckbox.isChecked() );
  }
}
