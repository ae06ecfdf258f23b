/*
 * Turns one file's byte counts into throttled progress callbacks on the downloader's listener,
 * giving each file 100 units of an overall bar.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ProgressReporter implements ProgressSink {
  private long lastReportMillis;
  /**
   * Starts at 0, so a reading that rounds to 0% is never sent.
   */
  private int lastPercent;

  final String label;
  final int index;
  final int total;
  final UpdateDownloader owner;

  ProgressReporter(UpdateDownloader downloader, String message, int currentFile, int totalFiles) {
    this.owner = downloader;
    this.label = message;
    this.index = currentFile;
    this.total = totalFiles;
    this.lastReportMillis = System.currentTimeMillis();
  }

  @Override
  public void setProgress(long value, long maxValue) {
    Assertions.assertTrue(value <= maxValue);
    long now = System.currentTimeMillis();
    // Reports at most once a second, and only when the rounded percentage changed; e.g. file index
    // 2 of 5 at 40% sends value 240 of maximum 500.
    if (now - this.lastReportMillis >= 1000L) {
      int percentComplete = IntMath.roundToInt(100.0 * (double)value / (double)maxValue);
      if (percentComplete != this.lastPercent) {
        String message = this.label + " (" + percentComplete + "%)";
        this.owner.listener.notifyProgress(message, this.index * 100 + percentComplete, this.total * 100);
        this.lastReportMillis = now;
        this.lastPercent = percentComplete;
      }
    }
  }

  /**
   * Text is ignored; the label fixed at construction is used instead.
   */
  @Override
  public void setText(@Nullable String text) {
  }
}
