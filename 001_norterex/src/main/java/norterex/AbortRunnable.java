package norterex;

/**
 * Runs once the abort dialog is confirmed and hands the stored handler to the queue.
 */
class AbortRunnable extends OptionHandler2 {
  final ActionContext3 operation;
  
  final CommandHandler confirmation;
  
  AbortRunnable(ActionContext3 operation, CommandHandler confirmation) {
    this.operation = operation;
    this.confirmation = confirmation;
  }

  @Override
  protected void resetCache() {
    // The success message is cleared, replacing the default "Abort succeeded.".
    this.operation.getCommandContext().registerCommand(this.confirmation, (new OperationName("Abort")).setSuccessMessage(null));
  }
}
