/*
 * Throttled job that rebinds the command status model to the output view's text widget. It skips
 * the run when the widget has not been built yet or has already been disposed.
 */
package norterex;

class OutputRefresher
  extends ThrottledJob
{
  final CommandStatusModel context;  // NOT nullable
  final OutputView owner; // NOT nullable

  OutputRefresher(OutputView owner, int delayMillis, boolean b1, boolean b2, CommandStatusModel context)
  {
    super(delayMillis, b1, b2);
    this.owner = owner;
    this.context = context;
  }

  @Override
  protected void doRun()
  {
    if (owner.outputText == null || owner.outputText.isDisposed())
      return;

    context.attach(owner.outputText);
  }
}
