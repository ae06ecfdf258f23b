/*
 * Cancel flag that is never raised and ignores every request and done.
 */
package norterex;

class NoOpReporter implements TaskCancelFlag {
  @Override
  public void done() {
  }

  @Override
  public boolean isRaised() {
    return false;
  }

  @Override
  public void setRequested(boolean raised) {
  }
}
