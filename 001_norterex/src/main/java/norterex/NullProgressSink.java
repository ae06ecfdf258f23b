/*
 * ProgressSink that discards all text and progress updates.
 */
package norterex;

class NullProgressSink implements ProgressSink {
  @Override
  public void setText(String text) {
  }

  @Override
  public void setProgress(long value, long maxValue) {
  }
}
