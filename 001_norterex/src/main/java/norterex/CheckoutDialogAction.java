/*
 * Action that opens the checkout dialog for a branch node, but only when that node has a scoped
 * repository. isEnabled and perform cast their argument to BranchNode3 and hand it to isApplicable
 * and runFixCase. runFixCase stops early if RepositoryActionBase.checkNotEmpty rejects the
 * repository. Otherwise it builds a CheckoutDialog from the injected providers and shows it with a
 * CheckoutDialogOkHandler bound to this action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CheckoutDialogAction extends AbstractRepositoryItem
{
  private final LogRootSettingsProvider settingsProvider;
  private final CacheProvider cacheProvider;
  private final ViewContext viewContext;

  public CheckoutDialogAction( final BranchNode3 context, final LogRootSettingsProvider settingsProvider,
                               final CacheProvider cacheProvider, final ViewContext viewContext,
                               final ActionContext2 actionContext, final ActionOptions options )
  {
    super( context, actionContext, options );
    this.settingsProvider = settingsProvider;
    this.cacheProvider = cacheProvider;
    this.viewContext = viewContext;
    // Runs only after the three fields are assigned, so any overridden hook it reaches already
    // sees them set.
    initialize();
  }

  protected boolean isApplicable( final @NotNull BranchNode3 root )
  {
    // Both enabling and running depend on this, so a node without a scoped repository can never
    // reach runFixCase.
    return root.getScopedRepo() != null;
  }

  protected void runFixCase( final @NotNull BranchNode3 root )
  {
    // isApplicable has already checked for null, so requireNotNull only restates that
    // precondition.
    final ScopedRepo repositoryProxy = Assertions.requireNotNull( root.getScopedRepo() );
    final ShellScope shellScope = context.getShellScope();
    // The checkout title is passed so that any message shown for an empty repository carries the
    // same heading as the dialog.
    if ( !RepositoryActionBase.checkNotEmpty( repositoryProxy, CheckoutTexts.getCheckoutTitle(), shellScope ) )
    {
      return;
    }
    final CheckoutDialog dialog = new CheckoutDialog( repositoryProxy, settingsProvider, cacheProvider, viewContext, context, options, shellScope );
    dialog.show( new CheckoutDialogOkHandler( this, dialog, repositoryProxy, shellScope ) );
  }

  @Override
  protected boolean isEnabled( final @NotNull CommandAwareComponent command )
  {
    return isApplicable( (BranchNode3)command );
  }

  @Override
  protected void perform(final @NotNull Object parameter)
  {
    runFixCase( (BranchNode3)parameter );
  }
}
