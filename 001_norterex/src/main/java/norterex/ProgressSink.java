package norterex;

public interface ProgressSink extends TextSink {
  /**
   * Discards all updates.
   */
  ProgressSink NONE = new NullProgress2();

  void setProgress(long value, long maxValue);
}
