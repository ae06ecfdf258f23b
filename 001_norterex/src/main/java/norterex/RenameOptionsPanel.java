/*
 * Rename-detection and background-refresh sub-panel over GitSettings. createPanel builds four
 * checkboxes from the stored flags and makes two of them depend on the main rename-detection
 * checkbox. It lays them out as a parent row with indented children, followed by the background
 * option. save copies each checkbox straight back, and createPanel must run before load and save.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class RenameOptionsPanel
{
  private final GitSettings settings;
  private CheckBoxField detectRenamesCheckbox;
  private CheckBoxField untrackedRenamesCheckbox;
  private CheckBoxField slowWarnCheckbox;
  private CheckBoxField refreshBackgroundCheckbox;

  public RenameOptionsPanel( GitSettings settings )
  {
    this.settings = settings;
  }

  public GridBuilder createPanel( Composite parent )
  {
    this.detectRenamesCheckbox = new CheckBoxField( "Detect renames (for added and removed files, as command line Git does)", parent );
    this.detectRenamesCheckbox.setChecked( this.settings.isRefreshRenameDetection() );
    this.untrackedRenamesCheckbox = new CheckBoxField( "Also detect renames for untracked and missing files", parent );
    this.untrackedRenamesCheckbox.setChecked( this.settings.isRefreshRenameDetectionUntrackedMissing() );
    this.slowWarnCheckbox = new CheckBoxField( "Warn for slow rename detection", parent );
    this.slowWarnCheckbox.setChecked( this.settings.isRefreshRenameDetectionWarnings() );
    this.refreshBackgroundCheckbox = new CheckBoxField( "Refresh file system also while " + GitUser.getAuthorEmail() + " is in background", parent );
    this.refreshBackgroundCheckbox.setChecked( this.settings.isBackgroundRefreshing() );

    // The untracked-renames and slow-warning checkboxes are bound to the detect-renames checkbox
    // as its dependents through EnablementBinding.
    EnablementBinding.bind( this.detectRenamesCheckbox,
      EnablementBinding.createEnabler( this.untrackedRenamesCheckbox ),
      EnablementBinding.createEnabler( this.slowWarnCheckbox ) );

    GridBuilder b = new GridBuilder( parent );
    b.startFirstSection();
    b.startSection();
    // The parent checkbox starts at column 0 and its two dependents go in column 1 on the
    // following rows, so they sit under it; the background option returns to column 0 after
    // endSection.
    b.addRow( this.detectRenamesCheckbox, b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( this.untrackedRenamesCheckbox, b.currentRow(), 1 );
    b.nextRow();
    b.addRow( this.slowWarnCheckbox, b.currentRow(), 1 );
    b.endSection();
    b.addRow( this.refreshBackgroundCheckbox, b.currentRow(), 0, 1, 2 );
    return b;
  }

  public void load( MnemonicAssigner mnemonics )
  {
    this.detectRenamesCheckbox.attachTo( mnemonics );
    this.untrackedRenamesCheckbox.attachTo( mnemonics );
    this.slowWarnCheckbox.attachTo( mnemonics );
    this.refreshBackgroundCheckbox.attachTo( mnemonics );
  }

  /**
   * All four flags are saved as shown, including the two dependents while detect-renames is
   * unchecked.
   */
  public void save()
  {
    this.settings.setRefreshRenameDetection( this.detectRenamesCheckbox.isChecked() );
    this.settings.setRefreshRenameDetectionUntrackedMissing( this.untrackedRenamesCheckbox.isChecked() );
    this.settings.setRefreshRenameDetectionWarnings( this.slowWarnCheckbox.isChecked() );
    this.settings.setBackgroundRefreshing( this.refreshBackgroundCheckbox.isChecked() );
  }
}
