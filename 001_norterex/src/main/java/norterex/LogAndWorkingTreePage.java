/*
 * Preferences page for commit view, commit dialog, push, stash and EOL-refresh options. It
 * composes four sub-panels over sections of one GitSettings object plus a single checkbox of its
 * own, and stacks them into titled grid sections. On initialize and save it delegates to each
 * sub-panel in turn. The distinguish checkbox and the sub-panel widgets exist only after
 * createControl, so initialize and save must follow it.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class LogAndWorkingTreePage implements PageContent
{
  private final GitSettings prefs;
  private final NothingStagedPanel nothingStagedPanel;
  private final UntrackedFilesPanel untrackedPanel;
  private final PushOptionsPanel pushPanel;
  private final StashOptionsPanel stashPanel;
  private CheckBoxField distinguishCheckbox;

  public LogAndWorkingTreePage( @NotNull GitSettings prefs )
  {
    this.prefs = prefs;
    // NothingStagedPanel and UntrackedFilesPanel both edit the same CommitSettings object, each
    // touching different properties.
    this.nothingStagedPanel = new NothingStagedPanel( prefs.getCommitOptions() );
    this.untrackedPanel = new UntrackedFilesPanel( prefs.getCommitOptions() );
    this.pushPanel = new PushOptionsPanel( prefs );
    this.stashPanel = new StashOptionsPanel( prefs.getStashOptions() );
  }

  @Override
  public String getPageName()
  {
    return "Log and Working Tree window";
  }

  @NotNull
  @Override
  public Control createControl( @NotNull Composite parent )
  {
    Composite panel = WidgetFactory.createPanel( parent );

    GridBuilder nothingGrid = this.nothingStagedPanel.createPanel( panel );
    GridBuilder untrackedGrid = this.untrackedPanel.createPanel( panel );
    GridBuilder pushGrid = this.pushPanel.createPanel( panel );
    GridBuilder stashGrid = this.stashPanel.createPanel( panel );

    this.distinguishCheckbox
      = new CheckBoxField( "Distinguish between content and EOL-only changes (slightly more expensive)", panel );
    this.distinguishCheckbox.setChecked( this.prefs.isInspectEols() );

    // Sections appear in the order added: Commit View, Commit Dialog, Push, Stash, Refresh. Each
    // uses a title row, nextRow, then its content in column 1.
    GridBuilder b = GridBuilder.create( panel );
    b.startFirstSection();
    b.startSection();
    b.addLabelRow( "Commit View", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( nothingGrid, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Commit Dialog", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( untrackedGrid, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Push", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( pushGrid, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Stash", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( stashGrid, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Refresh", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( this.distinguishCheckbox, b.currentRow(), 1 );
    return panel;
  }

  @Override
  public void initialize( @NotNull MnemonicAssigner mnemonics )
  {
    this.nothingStagedPanel.load( mnemonics );
    this.untrackedPanel.load( mnemonics );
    this.pushPanel.load( mnemonics );
    this.stashPanel.load( mnemonics );
    this.distinguishCheckbox.attachTo( mnemonics );
  }

  /**
   * Each sub-panel calls its own distinct setters; the last line stores the EOL-inspection
   * checkbox.
   */
  public void save()
  {
    this.nothingStagedPanel.save();
    this.untrackedPanel.save();
    this.pushPanel.save();
    this.stashPanel.save();
    this.prefs.setRefreshInspectEols( this.distinguishCheckbox.isChecked() );
  }
}
