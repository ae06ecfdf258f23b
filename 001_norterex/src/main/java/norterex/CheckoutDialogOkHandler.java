/*
 * Accept handler for CheckoutDialog that takes the request the dialog prepared and queues a
 * CheckoutOperation for it named Check Out. It must run after the dialog has stored its checkout
 * state; no post-checkout hook is passed.
 */
package norterex;

class CheckoutDialogOkHandler extends OptionHandler2
{
    CheckoutDialogOkHandler (CheckoutDialogAction checkoutCommand, CheckoutDialog dialog, ScopedRepo repository, ShellScope context)
    {
        this.checkoutCommand = checkoutCommand;
        this.dialog = dialog;
        this.repository = repository;
        this.context = context;
    }

    @Override
    protected void resetCache ()
    {
        final CommandContext taskQueue = checkoutCommand.context.getCommandContext ();
        final CheckoutRequest checkoutState = dialog.getCheckoutState ();
        // The history provider, Git settings and options come from the action's package-visible
        // options and context fields.
        CheckoutOperation result = new CheckoutOperation (repository, checkoutState, checkoutCommand.options.getHistoryProvider (), checkoutCommand.context, checkoutCommand.options, checkoutCommand.options.getGitSettings (), context);
        taskQueue.registerCommand (result, CheckoutOperation.createOperationName ("Check Out", checkoutCommand.options.getOptionStore ()));
    }

    final CheckoutDialogAction checkoutCommand;
    final CheckoutDialog dialog;
    final ScopedRepo repository;
    final ShellScope context;
}
