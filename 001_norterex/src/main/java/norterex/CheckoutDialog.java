/*
 * Commit-log chooser dialog for checking out one commit or, when the selected row has a branch,
 * that branch. On confirm, hasChildShells builds a CheckoutRequest and only afterwards lets the
 * base dialog go on. getCheckoutState then hands that request on; CheckoutDialogOkHandler reads it
 * to queue the checkout.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Icons;

final class CheckoutDialog extends LogChooserDialog
{
  public CheckoutDialog (@NotNull ScopedRepo field,
                         LogRootSettingsProvider repo,
                         @NotNull CacheProvider cache,
                         @NotNull ViewContext uiOptions,
                         @NotNull ActionContext3 controller,
                         @NotNull ActionOptions tasks,
                         @NotNull ShellScope context)
  {
    // The id sgCheckout, the help texts and the checkout image set up the base chooser; repo,
    // cache and view context go straight to it.
    super (field, "sgCheckout", CheckoutTexts.getCheckoutHelpTitle (),
           CheckoutTexts.getCheckoutHelpText (), Icons.getCheckoutImage (), true,
           repo, cache, uiOptions, context);

    this.repository = field;
    this.repositoryOptions = controller;
    this.uiOptions = tasks;

    setTitle (CheckoutTexts.getCheckoutTitle ());
    getOkButton ().setText (CheckoutTexts.getCheckoutButtonLabel ());
    // Size and placement are registered under git.checkout together with the first of the dialog
    // layouts.
    setPlacer ("git.checkout", 710, 520, uiOptions.getDialogLayouts ().getFirst ());
  }

  @Override
  protected void initChooser (LogChooserPresenter chooser) throws ValidationException
  {
    // Validation rejects any selection other than exactly one commit, showing the given message.
    chooser.checkSelection ("Select exactly one commit to check out.");
  }

  @NotNull
  @Override
  protected Control createMainControl (@NotNull Composite parent)
  {
    Control result = createContent (parent);
    // Initial focus goes to the graph table of the log panel, so the commit list has keyboard
    // focus when the dialog opens.
    setFocusControl (getChooserModel ().getLogPanel ().getGraphViewComponent ().getTableControl ());

    return (result);
  }

  @Override
  protected void hasChildShells ()
  {
    // A single selection is required here; initChooser's check has already demanded exactly one
    // commit.
    RefNodeInfo target = Assert.notNull (getChooserModel ().getSingleSelection ());
    RepositoryInfo repo = repository;

    BranchState selected = getSelectedRow ();
    // A branch on the selected row turns this into a branch checkout; without one, the selected
    // commit's id is checked out instead.
    CommitRef3 branch = selected != null ? selected.getBranch () : null;

    if (branch != null)
    {
      CheckoutRequest.checkoutBranch (
          branch,
          repo,
          repositoryOptions.getCommandContext (),
          new Consumer<CheckoutRequest> ()
          {
            @Override
            public void accept (CheckoutRequest state)
            {
              // The request is stored before the base hasChildShells runs, so getCheckoutState is
              // set by the time the base dialog goes on.
              CheckoutDialog.this.checkoutState = state;
              CheckoutDialog.super.hasChildShells ();
            }
          },
          uiOptions.getOptionStore (),
          uiOptions.getPreferences (),
          getParentSource ());
    }
    else
    {
      CheckoutRequest.checkoutCommit (
          Assert.notNull (target.getCommitId ()),
          repo,
          new Consumer<CheckoutRequest> ()
          {
            @Override
            public void accept (CheckoutRequest state)
            {
              CheckoutDialog.this.checkoutState = state;
              CheckoutDialog.super.hasChildShells ();
            }
          },
          getParentSource ());
    }
  }

  @NotNull
  public CheckoutRequest getCheckoutState ()
  {
    // Holds null until one of the hasChildShells consumers has run.
    CheckoutRequest result = checkoutState;
    return result;
  }

  private final RepositoryInfo repository;
  private final ActionContext3 repositoryOptions;
  private final ActionOptions uiOptions;

  private CheckoutRequest checkoutState;
}
