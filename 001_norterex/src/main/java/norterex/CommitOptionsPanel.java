/*
 * Commit-message options sub-panel: creates two checkboxes and a three-choice comment-handling
 * group from CommitSettings, lays them out in one aligned column, and writes them back on save.
 * createPanel must run before load and save, which use the widgets it assigns.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class CommitOptionsPanel
{
  private final CommitSettings settings;
  private CheckBoxField lineGuidesCheckbox;
  private CheckBoxField trimWhitespaceCheckbox;
  private RadioGroup commentModeCombo;

  public CommitOptionsPanel( CommitSettings settings )
  {
    this.settings = settings;
  }

  public GridBuilder createPanel( Composite parent )
  {
    this.lineGuidesCheckbox = new CheckBoxField( "Show line length guides (only useful for monospaced-font)", parent );
    this.lineGuidesCheckbox.setChecked( this.settings.isMessageLineLimits() );
    this.trimWhitespaceCheckbox = new CheckBoxField( "Remove leading and trailing whitespace from commit message", parent );
    this.trimWhitespaceCheckbox.setChecked( this.settings.isTrimMessage() );
    // Each option is tagged with a SubjectChoice, and select is passed the stored SubjectChoice.
    this.commentModeCombo = new RadioGroup( "Comments in Message", parent );
    this.commentModeCombo.addOption( "Use message as-is (don't strip comments)", SubjectChoice.LITERAL );
    this.commentModeCombo.addOption( "Ask if potential comments are detected", SubjectChoice.ASK );
    this.commentModeCombo.addOption( "Strip comments (lines starting with 'core.commentChar')", SubjectChoice.DISCARD );
    this.commentModeCombo.select( this.settings.getCommentHandling() );

    return ControlRow.createAligned( parent )
      .addControl( this.lineGuidesCheckbox )
      .addGap()
      .addControl( this.trimWhitespaceCheckbox )
      .addGap()
      .addControl( this.commentModeCombo )
      .build();
  }

  public void load( MnemonicAssigner mnemonics )
  {
    this.lineGuidesCheckbox.attachTo( mnemonics );
    this.trimWhitespaceCheckbox.attachTo( mnemonics );
    this.commentModeCombo.applyTo( mnemonics );
  }

  public void save()
  {
    this.settings.setMessageLineLimits( this.lineGuidesCheckbox.isChecked() );
    this.settings.setTrimMessage( this.trimWhitespaceCheckbox.isChecked() );
    // The cast holds because every option added in createPanel carries a SubjectChoice value.
    this.settings.setCommentHandling( (SubjectChoice) this.commentModeCombo.getSelectedValue() );
  }
}
