/*
 * Action that opens the license registration dialog. create sets the Register label and hint from
 * RegistrationTexts. execute opens a LicensePage with no status, so the dialog shows the generic
 * purchase message; because the restarter is passed, it also offers a restart after success.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class RegisterAction2 extends Action {
  private final ActivationManager request;
  private final AppRestarter restartHandler;
  private final Executor executor;
  private final ShellScope context;

  public static Action create(@NotNull ActivationManager context, @NotNull Executor executor, @NotNull AppRestarter appRestarter, @NotNull ShellScope owner) {
    Action action = new RegisterAction2(context, executor, appRestarter, owner);
    action.setText(RegistrationTexts.getRegisterLabel());
    action.setDescription(RegistrationTexts.getRegisterHint());
    return action;
  }

  public RegisterAction2(@NotNull ActivationManager request, @NotNull Executor executor, @NotNull AppRestarter appRestarter, @NotNull ShellScope owner) {
    super();
    this.request = request;
    this.restartHandler = appRestarter;
    this.executor = executor;
    this.context = owner;
  }

  @Override
  protected void execute() {
    LicensePage fragment = new LicensePage(null, this.request, this.executor, this.restartHandler, this.context);
    // NO_OP ignores the dialog result; finishing is handled inside LicensePage.
    fragment.show(OptionHandler.NO_OP);
  }
}
