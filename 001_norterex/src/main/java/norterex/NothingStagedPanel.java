/*
 * Single radio group choosing what a commit does when nothing is staged, stored in CommitSettings
 * as an integer limit.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;

final class NothingStagedPanel
{
  private final CommitSettings settings;
  private RadioGroup nothingStagedCombo;

  public NothingStagedPanel( CommitSettings settings )
  {
    this.settings = settings;
  }

  public GridBuilder createPanel( Composite parent )
  {
    this.nothingStagedCombo = new RadioGroup( "If nothing is staged", parent ); //NON NLS
    // Option values 0, 1 and 2 are the stored integers: 0 asks, 1 commits all except untracked
    // files, 2 commits all including untracked.
    this.nothingStagedCombo.addOption( "Ask", 0 );
    this.nothingStagedCombo.addOption( "Commit all, except of untracked files", 1 );
    this.nothingStagedCombo.addOption( "Commit all, including untracked files", 2 );
    this.nothingStagedCombo.select( this.settings.getCommitAllLimit() );
    return ControlRow.createAligned( parent )
      .addControl( this.nothingStagedCombo )
      .build();
  }

  public void load( MnemonicAssigner mnemonics )
  {
    this.nothingStagedCombo.applyTo( mnemonics );
  }

  public void save()
  {
    // The cast to Integer holds because every option is registered with an int value.
    this.settings.setCommitAllLimit( ((Integer) this.nothingStagedCombo.getSelectedValue()).intValue() );
  }
}
