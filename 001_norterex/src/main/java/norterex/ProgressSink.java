/*
 * Text sink that also takes progress updates, with a shared constant instance NONE.
 */
package norterex;

public interface ProgressSink extends TextSink {
  ProgressSink NONE = new NullProgressSink();

  /**
   * Gives current progress as value out of maxValue.
   */
  void setProgress(long value, long maxValue);
}
