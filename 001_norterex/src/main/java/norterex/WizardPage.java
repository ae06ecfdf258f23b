/*
 * Wizard page that runs its editor checks through a PageMessageHandler, enabling the handler when
 * the page is prepared and disabling it on deactivate. Checks need the page initialized: activate
 * before initialize only sets pendingReveal, and initialize then runs them. dispose clears both
 * flags.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WizardPage extends WizardStep {

  private final EditorRegistry helper;
  private boolean shown;
  private boolean pendingReveal;

  protected WizardPage( @NotNull String heading, @NotNull Wizard wizard ) {
    super( heading, wizard );
    helper = new PageMessageHandler( this, wizard.getShell(), wizard );
  }

  @Override
  public void initialize() {
    super.initialize();
    helper.refreshDirty();
    shown = true;
    if( pendingReveal ) {
      helper.checkAll();
    }
  }

  @Override
  public void prepare() {
    helper.setEnabled( true );
  }

  @Override
  public void activate() {
    super.activate();
    if( shown ) {
      helper.checkAll();
    } else {
      pendingReveal = true;
    }
    clearMessage();
    // Entering a page clears its message and any header warning left by the previous page.
    getWizard().setWarning( (String)null );
  }

  @Override
  public void deactivate() {
    helper.setEnabled( false );
    super.deactivate();
  }

  @Override
  public void dispose() {
    super.dispose();
    shown = false;
    pendingReveal = false;
  }

  @NotNull
  protected CheckerRegistry getState() {
    return helper.getRegistrar();
  }

  /** Same as {@link #getState()}. */
  @NotNull
  protected final CheckerRegistry getCheckerRegistry() {
    return getState();
  }

  /**
   * Runs the editor and page checks again, e.g. after the page switched what it shows.
   */
  protected final void updateState() {
    helper.checkAll();
  }

  protected boolean canChange( Editor editor ) {
    return true;
  }

  /**
   * Called by the handler after editor validation; an exception from here propagates out of
   * validateEditors.
   */
  protected void validatePage() throws ValidationException {
  }

  protected final boolean clearMessage() {
    return setMessage( (String)null );
  }

  protected final boolean setMessage( @Nullable String message ) {
    return helper.validate( message );
  }

}
