/*
 * Base for actions that follow the current repository selection. The constructor registers with
 * the view model, and each context change recomputes two enablement flags. execute rereads the
 * selection and checks applicability again before it sends the event to the model and calls
 * performOn. Subclasses supply checkApplicable and performOn, and they may call unregister to stop
 * receiving context changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class ContextAwareAction extends Action implements ContextListener {
  private final RevisionViewModel history;
  private boolean enabled;

  protected abstract boolean checkApplicable(@NotNull RepoContext repoContext, @org.jetbrains.annotations.Nullable ActionContext actionContext);

  protected abstract void performOn(@NotNull RepoContext repoContext, @org.jetbrains.annotations.Nullable ActionContext actionContext);

  protected ContextAwareAction(RevisionViewModel history) {
    this.history = history;
    history.addListener(this);
  }

  @Override
  public final void contextChanged() {
    // Checks that it runs on the SWT thread before reading selection state and changing
    // enablement.
    DisplayManager.checkSwtThread();
    SelectionContext selection = this.history.getSelectionState();
    this.updateState(selection.state, selection.detail);
  }

  @Override
  protected final boolean isAlwaysEnabled() {
    return true;
  }

  @Override
  public final boolean isEnabled() {
    return this.enabled;
  }

  @Override
  protected final void execute() {
    SelectionContext selection = this.history.getSelectionState();
    RepoContext repoContext = selection.state;
    ActionContext actionContext = selection.detail;
    // Applicability is checked again here because the selection may have changed since the last
    // contextChanged. A null repository context or a failed check does nothing and sends no event.
    if (repoContext == null) {
      return;
    } else if (!this.checkApplicable(repoContext, actionContext)) {
      return;
    } else {
      ActionEvent event = this.getActionEvent();
      if (event != null) {
        this.history.onAction(event);
      }

      this.performOn(repoContext, actionContext);
    }
  }

  /**
   * By default the isEnabled flag is true whenever a repository context exists.
   */
  protected boolean isEnabledFor(@NotNull RepoContext repoContext, @org.jetbrains.annotations.Nullable ActionContext repo) {
    return true;
  }

  protected void updateState(
      @org.jetbrains.annotations.Nullable
      RepoContext repoContext,
      @org.jetbrains.annotations.Nullable
      ActionContext repo
  ) {
    // setEnabled follows checkApplicable, while isEnabled returns the separate flag from
    // isEnabledFor; the two can differ. The flag is set first, as setEnabled's listeners read it.
    this.enabled = repoContext != null && this.isEnabledFor(repoContext, repo);
    this.setEnabled(repoContext != null && this.checkApplicable(repoContext, repo));
  }

  protected final ShellScope getErrorHandler() {
    return this.history.getShellScope();
  }

  protected final void unregister() {
    this.history.removeListener(this);
  }
}
