package norterex;

import org.eclipse.swt.widgets.Control;

/**
 * A progress bar: current out of total, where a total of 0 means the amount of work is unknown.
 */
public interface ProgressView {
  /**
   * The SWT control that shows the bar, for placing it in a layout.
   */
  Control getControl();

  /**
   * Sets the progress; implementations may show it later, throttled.
   */
  void setProgress(long current, long total);

  /**
   * Shows the progress at once; must be called on the SWT thread.
   */
  void updateProgress(long current, long total);
}
