/*
 * Dialog base that places a MessagePanel above a main control and a second panel. The constructor
 * creates the message panel on the dialog shell and registers the headline, further-information
 * and info components. buildContent lays the three controls out in a grid with scaled insets. The
 * error, warning and info setters all forward to the panel, and the error setters also pass an
 * enabled flag to updateButtons.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StandardDialog extends DialogBase {

  private final MessagePanel messagePanel;

  protected StandardDialog( int type,
                            @NotNull String title,
                            String heading,
                            String message,
                            @NotNull ShellScope scope )
  {
    this( type, title, heading, message, null, scope );
  }

  protected StandardDialog( int type,
                            @NotNull String title,
                            String heading,
                            String message,
                            @Nullable Image icon,
                            @NotNull ShellScope scope )
  {
    super( type, title, scope );
    messagePanel = new MessagePanel( heading, message, icon, getShell() );
    updateUniqueItem( ComponentKind.dialogHeadline, ListenerChange.add );
    updateUniqueItem( ComponentKind.dialogFutherInformation, ListenerChange.add );
    updateUniqueItem( ComponentKind.dialogInfo, ListenerChange.add );
  }

  @Override
  protected void buildContent( @NotNull Shell shell ) {
    // The tracker exists only while the content is built: assign runs after all three controls
    // exist, and the field is then cleared.
    uiTracker = MnemonicAssigner.create();
    Composite body = WidgetFactory.createPanel( shell );
    Control messageControl = messagePanel.createPanel( body );
    Control affirmControl = createMainControl( body );
    Control cancelControl = createPanel( body );
    DialogMetrics metrics = DialogMetrics.getDefaults();
    Margins insets = metrics.getScaledDialogInsets( body );
    int dpiFactor = WidgetUtils.getDpiFactorOf( body );
    GridBuilder grid = GridBuilder.of( body );
    grid.addFixedColumn( insets.left );
    grid.addFillColumn();
      grid.addFixedColumn( insets.right );
      grid.addPreferredRow();
      grid.addFixedRow( insets.top );
      grid.addFillRow();
      // Gap between the main control and the lower panel: the tab width times the DPI factor, so 4
      // and 2 give 8 pixels.
      grid.addFixedRow( metrics.getTabWidth() * dpiFactor );
    grid.addPreferredRow();
    grid.addFixedRow( insets.bottom );
    // The message panel spans all three columns, margins included.
    grid.addSpanned( messageControl, 0, 0, 1, 3 );
    // The main control sits in the fill row and the other panel in the preferred row below the
    // gap, both in the middle column between the insets.
    grid.add( affirmControl, 2, 1 );
    grid.add( cancelControl, 4, 1 );
    uiTracker.assign();
    uiTracker = null;
  }

//////////////////////////////
// Necessary error handling

  public void setErrorMessage( @Nullable String error ) {
    // A null error clears the message and enables the buttons; any other text shows as an error
    // and disables them.
    setMessageState( error, error == null );
  }

  /** Same as {@link #setErrorMessage(String)}. */
  public void setError( @Nullable String error ) {
    setErrorMessage( error );
  }

  protected void setWarning( @Nullable String warning ) {
    messagePanel.setWarning( warning );
  }

  protected void updateButtons( boolean shouldEnable ) {
    getLogger().setEnabled( shouldEnable );
  }

  /**
   * The flag is independent of the message, so DialogEditorRegistry can show no message while
   * still disabling the buttons.
   */
  protected void setMessageState( @Nullable String error, boolean shouldEnable ) {
    messagePanel.setError( error );
    updateButtons( shouldEnable );
  }

  /**
   * Shows a non-default message.
   */
  protected void setInfo( @NotNull String text ) {
    messagePanel.setInfo( text );
  }


  // The names under which the dialogs reach the message panel

  /**
   * Shows the text as the dialog's information line; null clears it.
   */
  protected void setMessage( @Nullable String text ) {
    // Same effect as setInfo but accepts null, which MessagePanel turns into empty text.
    messagePanel.setInfo( text );
  }

  protected void setInitialMessage( @Nullable String text ) {
    setMessage( text );
  }

  protected void setMessage2( @Nullable String warning ) {
    setWarning( warning );
  }

  protected void showError( @Nullable String error ) {
    setErrorMessage( error );
  }
}
