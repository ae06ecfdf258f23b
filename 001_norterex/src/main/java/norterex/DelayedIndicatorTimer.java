/*
 * Polling task for DelayedIndicator: each update publishes the icon only while the indicator is
 * showing and its deadline has passed, so earlier ticks do nothing.
 */
package norterex;

class DelayedIndicatorTimer extends DelayedUpdateTask
{
  final DelayedIndicator owner;

  DelayedIndicatorTimer(DelayedIndicator owner, int delayMillis, boolean swtEventLoopOnly, DisposalCondition disposable)
  {
    super(delayMillis, swtEventLoopOnly, disposable);
    this.owner = owner;
  }

  @Override
  protected void update()
  {
    if (owner.showing && System.currentTimeMillis() >= owner.showDeadline)
    {
      owner.publishIcon();
    }
  }
}
