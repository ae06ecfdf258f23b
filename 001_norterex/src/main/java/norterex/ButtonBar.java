/*
 * Holds the enabled state and labels of a wizard's back, next and cancel actions and lays them out
 * as buttons. Each flag setter calls refresh only on a real change, and refresh recomputes all
 * three actions together and makes the next button the shell's default while it is enabled.
 * refresh reads finishButton, so createButtons has to run before any flag changes.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ButtonBar {

  private final Action backAction;
  private final Action nextAction;
  private final Action cancelAction;
  private boolean enabled;
  private boolean backEnabled;
  private boolean useDefaultNextText;
  private boolean nextEnabled;
  private String finishLabel;
  private Button finishButton;

  public ButtonBar( @NotNull Action backAction,
                    @NotNull Action nextAction,
                    @NotNull Action cancelAction )
  {
    this.enabled = true;
    this.backEnabled = true;
    this.useDefaultNextText = true;
    this.nextEnabled = true;
    this.finishLabel = UiStrings.finishLabel();
    this.backAction = backAction;
    this.nextAction = nextAction;
    this.cancelAction = cancelAction;
  }

  public void setCancelText( String text ) {
    cancelAction.setText( text );
  }

  public void setEnabled( boolean enabled ) {
    if( this.enabled != enabled ) {
      this.enabled = enabled;
      refresh();
    }
  }

  /**
   * While busy all buttons are disabled.
   */
  public void setBusy( boolean busy ) {
    setEnabled( !busy );
  }

  public void setBackEnabled( boolean enabled ) {
    if( backEnabled != enabled ) {
      backEnabled = enabled;
      refresh();
    }
  }

  void setUseDefaultNextText( boolean useDefault ) {
    if( useDefaultNextText != useDefault ) {
      useDefaultNextText = useDefault;
      refresh();
    }
  }

  public void setNextEnabled( boolean enabled ) {
    if( nextEnabled != enabled ) {
      nextEnabled = enabled;
      refresh();
    }
  }

  @Nullable
  public Button getFinishButton() {
    // Returns null while the next action is disabled, and Wizard.focusPage then skips setting a
    // default button.
    return nextAction.isEnabled() ? finishButton : null;
  }

  @NotNull
  public Control createButtons( @NotNull Composite parent ) {
    ButtonPanel panel = new ButtonPanel( parent );
    panel.addButton( backAction, ButtonKind.AFFIRMATION );
    finishButton = panel.addButton( nextAction, ButtonKind.AFFIRMATION );
    panel.addButton( cancelAction, ButtonKind.CANCEL );
    return panel.buildAlternatePanel();
  }

  public void focusButton() {
    if( finishButton.isEnabled() ) {
      finishButton.setFocus();
    }
  }

  /**
   * Leaves the previous default button in place when the finish button is disabled.
   */
  private void updateDefaultButton() {
    Shell shell = finishButton.getShell();
    if( finishButton.isEnabled() ) {
      shell.setDefaultButton( finishButton );
    }
  }

  private void refresh() {
    // The global enabled flag gates each action: with it false, back, next and cancel all turn off
    // whatever their own flags say.
    backAction.setEnabled( enabled & backEnabled );
    nextAction.setEnabled( enabled & nextEnabled );
    // When a following page exists the label reads next; otherwise it shows the finish label set
    // in the constructor.
    String label = useDefaultNextText ? UiStrings.nextLabel() : finishLabel;
    nextAction.setText( label );
    cancelAction.setEnabled( enabled );
    updateDefaultButton();
  }

}
