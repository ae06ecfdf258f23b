/*
 * Dialog that lets the user either adjust the working tree to the repository's file-name case or
 * rename in the repository. Given a conflict message, it forces the adjust option, disables
 * renaming and shows the message as the rename option's tooltip. Without one, it restores the last
 * choice from the "fixCase.rename" preference and saves the new choice on confirmation.
 * hasChildShells captures the choice, and FixCaseChangeTask reads it through
 * getRenameInRepository.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog for configuring the {@link FixFileCaseCommand}.
 */
final class FixCaseChangeDialog extends StandardDialog
{
  private final String conflictMessage;
  private final Preferences preferences;
  private RadioField renameOption;
  /**
   * Stays false until hasChildShells records the checked state of the rename option.
   */
  private boolean renameInRepository;

  public FixCaseChangeDialog( final @Nullable String conflictMessage, final @NotNull Preferences preferences, final @NotNull ShellScope shellScope )
  {
    super( 268437616, "sgFixCaseChange", "Fix file name case-change", "Change the working tree file name to match the repository or vice versa.",
           null, shellScope );
    this.conflictMessage = conflictMessage;
    this.preferences = preferences;
    setTitle( FixCaseChangeTitles.getTitle() );
    getOkButton().setText( "Fix" );
  }

  @Override
  protected @NotNull Control createMainControl( final @NotNull Composite parent )
  {
    final Composite panel = WidgetFactory.createPanel( parent );

    final ButtonGroup buttonGroup = new ButtonGroup();
    final RadioField adjustOption = new RadioField( "Adjust the working tree to match the repository", buttonGroup, panel );
    final TooltipPanel tooltipPanel = new TooltipPanel( true );
    renameOption = new RadioField( "Rename in the repository", buttonGroup, tooltipPanel, panel );
    adjustOption.bind( uiTracker );
    renameOption.bind( uiTracker );

    // The text width scales with the display: a DPI factor of 2 gives 700.
    final int textWidth = 350 * WidgetUtils.getDpiFactorOf( panel );
    final Control optionOneDescription = ControlFactory.createLabel(
      "The file name case of your working tree will be applied to the repository. " +
      "This change must be committed and will impact other users.\n\n" +
      "Only use this option if you are certain that the file name case in the repository needs correction.",
      DisplayManager.getDispatcher().getFont(), textWidth, panel );

    if ( conflictMessage != null )
    {
      // With a conflict, the adjust option is selected and the stored preference is neither read
      // nor applied.
      adjustOption.notifyGroup();
      renameOption.setEnabled2( false );
      tooltipPanel.setTooltip( conflictMessage );
      // The rename option's description is greyed out along with the option itself.
      optionOneDescription.setEnabled( false );
    }
    else if ( PreferenceUtils.getBoolean( "fixCase.rename", false, preferences ) )
    {
      // Without a stored preference the default is false, which leaves the adjust option as the
      // choice.
      renameOption.notifyGroup();
    }

    final GridBuilder gridBuilder = GridBuilder.create( panel );
    {
      gridBuilder.startLayout();
      gridBuilder.endLayout();
      gridBuilder.finishSetup();
      gridBuilder.addControl( adjustOption.getControl(), gridBuilder.addDefaultColumn(), 0, 1, 3, Alignment.CENTER, Alignment.FILL );
      gridBuilder.addGap();
      gridBuilder.addControl( ControlFactory.createLabel(
        "The file name case for your working tree will be changed back to match the one in the repository. " +
        "This is only a local change and will not impact other users. " +
        "Your local files will have the same case as a fresh clone.\n\n" +
        "If you are unsure, this option is the right choice.",
        DisplayManager.getDispatcher().getFont(), textWidth, panel ), gridBuilder.addDefaultColumn(), 2 );
      gridBuilder.addSpacing();
      gridBuilder.addControl( renameOption.getControl(), gridBuilder.addDefaultColumn(), 0, 1, 3, Alignment.CENTER, Alignment.FILL );
      gridBuilder.addGap();
      gridBuilder.addControl( optionOneDescription, gridBuilder.addDefaultColumn(), 2 );
    }

    return panel;
  }

  @Override
  protected void hasChildShells()
  {
    // Must be read before super.hasChildShells(), because the OK handler asks getRenameInRepository for the
    // choice.
    renameInRepository = renameOption.isChecked();
    // A choice forced by a conflict is not saved, so it does not overwrite the user's stored
    // preference.
    if ( conflictMessage == null )
    {
      preferences.putBoolean( "fixCase.rename", renameInRepository );
    }
    super.hasChildShells();
  }

  public boolean getRenameInRepository()
  {
    return renameInRepository;
  }
}
