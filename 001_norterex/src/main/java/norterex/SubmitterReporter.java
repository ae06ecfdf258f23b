/*
 * Per-job cancel flag that reads and sets the submitter's shared flag, while done does nothing, so
 * the shared flag stays in use.
 */
package norterex;

class SubmitterReporter implements TaskCancelFlag {
  final ExecutorTaskSubmitter submitter;

  SubmitterReporter(ExecutorTaskSubmitter submitter) {
    this.submitter = submitter;
  }

  @Override
  public void done() {
  }

  @Override
  public boolean isRaised() {
    return submitter.reporter.isRaised();
  }

  @Override
  public void setRequested(boolean raised) {
    submitter.reporter.setRequested(raised);
  }
}
