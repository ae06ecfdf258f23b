/*
 * Connects the exit dialog back to ExitHandler.confirmExit through one-element arrays owned by
 * that method. resetCache marks the exit as confirmed and runs the exit action. handleOption
 * clears the pending flag after the base handling, which ends confirmExit's event loop.
 */
package norterex;

class ExitConfirmListener
  extends OptionHandler2
{
  /**
   * All three references are shared with confirmExit. Writes to them are seen by its loop and its
   * return value.
   */
  final boolean[] confirmedFlag;
  final Runnable onConfirmed;
  final boolean[] pendingFlag;
  
  ExitConfirmListener(ExitHandler exitHandler, boolean[] confirmedFlag, Runnable onConfirmed, boolean[] pendingFlag)
  {
    this.confirmedFlag = confirmedFlag;
    this.onConfirmed = onConfirmed;
    this.pendingFlag = pendingFlag;
  }
  
  @Override
  protected void resetCache()
  {
    this.confirmedFlag[0] = true;
    this.onConfirmed.run();
  }
  
  @Override
  public void handleOption(int id)
  {
    super.handleOption(id);
    // Cleared after super.handleOption, so any confirmation done during the base handling is
    // already recorded when the loop exits.
    this.pendingFlag[0] = false;
  }
}
