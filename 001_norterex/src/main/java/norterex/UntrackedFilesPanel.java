/*
 * Commit-dialog sub-panel with three checkboxes over CommitSettings: suggest adding untracked
 * files, suggest removing missing ones, and preselect Staged. createPanel reads the flags and
 * builds the grid, load attaches mnemonics, and save writes the flags back; createPanel must run
 * first.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class UntrackedFilesPanel
{
  private final CommitSettings settings;
  private CheckBoxField addUntrackedCheckbox;
  private CheckBoxField removeMissingCheckbox;
  private CheckBoxField preselectStagedCheckbox;

  public UntrackedFilesPanel( CommitSettings settings )
  {
    this.settings = settings;
  }

  public GridBuilder createPanel( Composite parent )
  {
    this.addUntrackedCheckbox = new CheckBoxField( "Add untracked files", parent );
    this.addUntrackedCheckbox.setChecked( this.settings.isUntracked() );
    this.removeMissingCheckbox = new CheckBoxField( "Remove missing files", parent );
    this.removeMissingCheckbox.setChecked( this.settings.isMissing() );
    this.preselectStagedCheckbox = new CheckBoxField( "Preselect 'Staged' if files are staged, even if a file without staged changes is selected", parent );
    this.preselectStagedCheckbox.setChecked( this.settings.isPreferStaged() );

    GridBuilder b = new GridBuilder( parent );
    b.setTight();
    b.setSpacious();
    b.startSection();
    // The first row is captured so the 'Suggest to' label and the add-untracked checkbox share it;
    // the remove-missing checkbox goes below it in column 2.
    int row = b.currentRow();
    b.place( LabelFactory.createLabel( "Suggest to", parent ), row, 0, Alignment.CENTER, Alignment.FILL );
    b.addRow( this.addUntrackedCheckbox, row, 2 );
    b.nextRow();
    b.addRow( this.removeMissingCheckbox, b.currentRow(), 2 );
    b.nextRow();
    // The preselect checkbox starts in column 0 instead of column 2, so it sits outside the
    // 'Suggest to' group.
    b.addRow( this.preselectStagedCheckbox, b.currentRow(), 0, 1, 3 );
    return b;
  }

  public void load( MnemonicAssigner mnemonics )
  {
    this.removeMissingCheckbox.attachTo( mnemonics );
    this.addUntrackedCheckbox.attachTo( mnemonics );
    this.preselectStagedCheckbox.attachTo( mnemonics );
  }

  public void save()
  {
    this.settings.setMissing( this.removeMissingCheckbox.isChecked() );
    this.settings.setUntracked( this.addUntrackedCheckbox.isChecked() );
    this.settings.setPreferStaged( this.preselectStagedCheckbox.isChecked() );
  }
}
