/*
 * Preferences page that builds SWT controls for commit options, push rewrite policy, rename and
 * refresh, the clone credential helper and the submodule warning, and writes them back on save.
 * The constructor creates the commit and rename sub-panels over the GlobalSettings' action
 * settings. createControl builds every widget and the grid, initialize attaches mnemonics, and
 * save pushes widget state into the settings objects. Widget fields stay null until createControl
 * runs, so initialize and save must come after it.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class CommandsPage implements PageContent
{
  private final CommitOptionsPanel commitPanel;
  private final RenameOptionsPanel renamePanel;
  private final GitSettings settings;
  private final GlobalSettings preferences;
  /**
   * The checkbox and the two radios below are assigned in createRadioGroup and together encode a
   * HistoryRewritePolicy.
   */
  private CheckBoxField enableCheckbox;
  private RadioField featureBranchesRadio;
  private RadioField allBranchesRadio;
  private CheckBoxField credentialHelperCheckbox;
  private CheckBoxField submoduleWarnCheckbox;

  public CommandsPage( GlobalSettings preferences )
  {
    this.settings = preferences.getActionSettings();
    this.commitPanel = new CommitOptionsPanel( this.settings.getCommitOptions() );
    this.renamePanel = new RenameOptionsPanel( this.settings );
    this.preferences = preferences;
  }

  @Override
  public String getPageName()
  {
    return "Commands";
  }

  @NotNull
  @Override
  public Control createControl( @NotNull Composite parent )
  {
    Composite panel = WidgetFactory.createPanel( parent );
    GridBuilder commitGrid = this.commitPanel.createPanel( panel );
    GridBuilder pushGrid = createRadioGroup( panel );
    GridBuilder renameGrid = this.renamePanel.createPanel( panel );

    TooltipPanel tooltips = new TooltipPanel( true );
    this.credentialHelperCheckbox
      = new CheckBoxField( CloneTexts.getCredentialHelperLabel(), tooltips, panel );
    this.credentialHelperCheckbox.setChecked(
      Boolean.TRUE.equals( this.preferences.getConfigureCredentialHelper() ) );
    // The tooltip text is parsed as markup and replayed through a TextRangeForwarder, which routes
    // each formatted range into the tooltip writer.
    tooltips.configureTooltip( "norteRexAsCredentialHelper", (Consumer<StyledTextWriter>) ( value ) -> {
      DialogOptions options = new DialogOptions( false, true, true );
      MarkupTextBuilder tx = options.parse( CloneTexts.getCredentialHelperDescription() );
      tx.render( new TextRangeForwarder( tx, value ) );
    } );

    this.submoduleWarnCheckbox = new CheckBoxField( "Warn about submodule configuration changes (.gitmodules)", panel );
    this.submoduleWarnCheckbox.setChecked( this.preferences.getActionSettings().hasLocalChanges() );

    GridBuilder b = GridBuilder.create( panel );
    b.startFirstSection();
    // Every block below repeats title row, nextRow, content in column 1, endSection; the order of
    // the blocks is the on-screen order.
    b.startSection();
    b.addLabelRow( "Commit", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( commitGrid, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Push", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( pushGrid, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Refresh", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( renameGrid, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Clone", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( this.credentialHelperCheckbox, b.currentRow(), 1 );
    b.endSection();
    b.addLabelRow( "Checkout (Switch branch)", b.currentRow(), 0, 1, 2 );
    b.nextRow();
    b.addRow( this.submoduleWarnCheckbox, b.currentRow(), 1 );
    b.endSection();
    return panel;
  }

  /**
   * Maps the stored HistoryRewritePolicy onto one checkbox plus two radios: NONE leaves the
   * checkbox unchecked, any other policy checks it, and only ALL notifies the all-branches radio.
   * The radios are bound to the checkbox through EnablementBinding.
   */
  private GridBuilder createRadioGroup( Composite parent )
  {
    this.enableCheckbox = new CheckBoxField( LabelFactory.withColon( PushStrings.getAllowModifyPushedHint() ), parent );

    ButtonGroup radioGroup = new ButtonGroup();
    this.featureBranchesRadio = new RadioField( "Only for feature branches", radioGroup, parent );
    this.allBranchesRadio = new RadioField( "For all branches", radioGroup, parent );
    HistoryRewritePolicy policy = this.settings.getHistoryPolicy();
    this.enableCheckbox.setChecked( policy != HistoryRewritePolicy.NONE );
    if( policy == HistoryRewritePolicy.ALL ) {
      this.allBranchesRadio.notifyGroup();
    }

    EnablementBinding.bind( this.enableCheckbox,
      EnablementBinding.createEnabler( this.featureBranchesRadio ),
      EnablementBinding.createEnabler( this.allBranchesRadio ) );

    return ControlRow.createAligned( parent )
      .addControls( this.enableCheckbox, this.featureBranchesRadio )
      .addGap()
      .appendControl( this.allBranchesRadio )
      .build();
  }

  @Override
  public void initialize( @NotNull MnemonicAssigner mnemonics )
  {
    this.commitPanel.load( mnemonics );
    this.enableCheckbox.attachTo( mnemonics );
    this.featureBranchesRadio.attachTo( mnemonics );
    this.allBranchesRadio.attachTo( mnemonics );
    this.renamePanel.load( mnemonics );
    this.credentialHelperCheckbox.attachTo( mnemonics );
    this.submoduleWarnCheckbox.attachTo( mnemonics );
  }

  public void save()
  {
    this.commitPanel.save();
    boolean enabled = this.enableCheckbox.isChecked();
    // Example: checkbox checked with all-branches selected gives ALL; checked otherwise gives
    // ONLY_FEATURE_BRANCHES; unchecked gives NONE regardless of which radio is selected.
    HistoryRewritePolicy policy
      = enabled ? ( this.allBranchesRadio.isChecked() ? HistoryRewritePolicy.ALL : HistoryRewritePolicy.ONLY_FEATURE_BRANCHES )
      : HistoryRewritePolicy.NONE;
    this.settings.setHistoryPolicy( policy );
    this.renamePanel.save();

    boolean credentialHelper = this.credentialHelperCheckbox.isChecked();
    // The credential-helper preference is a nullable Boolean: an unchecked box writes false only
    // when a value was already stored, so a null preference stays null until the user checks the
    // box once.
    if( credentialHelper || this.preferences.getConfigureCredentialHelper() != null ) {
      this.preferences.setConfigureCredentialHelper( credentialHelper );
    }
    this.preferences.getActionSettings().setCheckoutWarnAboutSubmoduleChanges( this.submoduleWarnCheckbox.isChecked() );
  }
}
