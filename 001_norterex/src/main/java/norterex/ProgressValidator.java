package norterex;

/**
 * Tests the correctness of calls to a sink (e.g., counters must only increase).
 */
class ProgressValidator
  implements ProgressSink
{
  final ProgressSink delegate;

  private long largestValue;
  private long largestMaxValue;

  ProgressValidator(ProgressSink delegate) {
    this.delegate = delegate;
    // Starts at 1 so the first comparison reduces to value * 1 < 0 * maxValue, which any
    // non-negative first call passes.
    largestMaxValue = 1;
  }

  @Override
  public void setProgress(long value, long maxValue) {
    // The delegate sees each update before validation, so it still receives a value that is then
    // rejected.
    delegate.setProgress(value, maxValue);

    // ensure value/maxValue never decreases
    if (value * largestMaxValue < largestValue * maxValue) {
      throw new BugException("value=" + value + ", largestMaxValue=" + largestMaxValue + ", largestValue=" + largestValue + ", maxValue=" + maxValue);
    }

    largestValue = value;
    largestMaxValue = maxValue;
  }

  @Override
  public void setText(String text) {
    delegate.setText(text);
  }
}
