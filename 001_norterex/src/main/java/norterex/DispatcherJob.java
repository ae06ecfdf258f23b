/*
 * Throttled job that runs the dispatcher's most recently stored runnable, holding the dispatcher's
 * lock so that submit waits until the run is over.
 */
package norterex;

class DispatcherJob extends ThrottledJob
{
  final RunnableDispatcher dispatcher;

  DispatcherJob(RunnableDispatcher dispatcher, int delayMillis, boolean runAgainOnBusy, DisposalCondition guard)
  {
    super(delayMillis, runAgainOnBusy, guard);
    this.dispatcher = dispatcher;
  }

  @Override
  protected void doRun()
  {
    synchronized (dispatcher)
    {
      dispatcher.pendingRunnable.run();
    }
  }
}
