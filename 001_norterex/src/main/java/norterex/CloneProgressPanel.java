/*
 * Status-bar panel that shows a status text, a file or directory count, a busy label with an
 * animated image and a progress bar. createControl must run before the setters, because the labels
 * and the bar stay null until then. Busy state is a counter: each setBusy call posts a
 * ProgressRefresher with the count, which starts or cancels the pulse and sets the busy label.
 * Detail text changes go through a throttled job instead. busyText, detailText, pulse and
 * progressLabel are package-visible because those helper classes read and write them.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public final class CloneProgressPanel implements DisposalCondition, ProgressSink {
  /**
   * The same key is passed on every setText call.
   */
  private static final Comparable comparator = new IntKey(1);
  private final CaretStatusTracker operations;
  private final ThrottledJob refreshTimer;
  private final Shell shell;
  private TextHandle statusLabel;
  private LabelHandle countLabel;
  LabelHandle progressLabel;
  private TaskbarProgressBar progressBar;
  DelayedUpdateTask pulse;
  private int busyCount;
  String busyText;
  String detailText;

  public CloneProgressPanel(@NotNull Shell shell) {
    super();
    this.operations = new CaretStatusTracker();
    this.shell = shell;
    this.refreshTimer = new CloneProgressLabelUpdater(this, 50, false, this);
    this.pulse = new ProgressAnimator(this, 50, true, shell);
  }

  /**
   * Returns false before createControl, because progressBar is still null then.
   */
  public boolean isDisposed() {
    return this.progressBar != null && this.progressBar.isDisposed3();
  }

  public void setText(String text) {
    this.statusLabel.setStatus(comparator, text, false);
  }

  public void setProgress(long done, long total) {
    this.progressBar.setProgress(done, total);
  }

  public void setBusy(boolean busy) {
    synchronized(this) {
      // Nested calls stack: two setBusy(true) calls and one setBusy(false) leave the count at 1,
      // so the refresh keeps the busy display.
      this.busyCount += busy ? 1 : -1;
      if (busy && this.busyCount > 0) {
        this.busyText = null;
      }

      Assertions.assertTrue(this.busyCount >= -1);
      // Ending a busy phase drops the detail text, so the next refresh does not show a stale one.
      if (!busy) {
        this.detailText = null;
      }
    }

    // The count is read after the lock is released and handed to the refresher as a snapshot.
    this.scheduleRefresh(this.busyCount);
  }

  public void setBusyText(String text) {
    synchronized(this) {
      this.busyText = text;
    }

    this.scheduleRefresh(this.busyCount);
  }

  public void setDetailText(String text) {
    synchronized(this) {
      this.detailText = text;
      this.refreshTimer.requestRun();
    }
  }

  public void updateCounts(int dirCount, int fileCount) {
    Assertions.assertTrue(dirCount == 0 || fileCount == 0);
    // Calls made off the SWT thread re-post themselves with the same arguments and return.
    if (!DisplayManager.isSwtThread()) {
      DisplayManager.asyncExec(() -> this.updateCounts(dirCount, fileCount));
    } else {
      // Files take priority over directories. For example, fileCount 3 gives "3 Files" with the
      // word translated, and both counts at zero clear the label.
      if (fileCount > 0) {
        if (fileCount == 1) {
          this.countLabel.setText("1 " + Localization.translateRequired("File", ComponentKind.label, this.shell));
        } else {
          this.countLabel.setText(fileCount + " " + Localization.translateRequired("Files", ComponentKind.label, this.shell));
        }
      } else if (dirCount > 0) {
        if (dirCount == 1) {
          this.countLabel.setText("1 " + Localization.translateRequired("Directory", ComponentKind.label, this.shell));
        } else {
          this.countLabel.setText(dirCount + " " + Localization.translateRequired("Directories", ComponentKind.label, this.shell));
        }
      } else {
        this.countLabel.setText("");
      }

    }
  }

  public Control createControl(Composite parent) {
    DialogBuilder panel = new DialogBuilder(parent);
    this.statusLabel = panel.addText("");
    // The sample texts here are only initial content; updateCounts and the refresh tasks overwrite
    // them.
    this.countLabel = panel.addLabel("888 " + Localization.translateRequired("Directories", ComponentKind.label, this.shell), Localization.translateRequired("Indicates how many files or directories are selected.", ComponentKind.toolBarTip, this.shell));
    this.operations.attach(panel);
    this.progressLabel = panel.addLabel("Cloning (66%, 1234.00 MB)...", Icons.getRefreshing13Empty());
    this.progressBar = new TaskbarProgressBar(panel.getComposite());
    panel.addRow(this.progressBar);
    return panel.finishComposite();
  }

  public void stopPulse() {
    DisplayManager.checkSwtThread();
    synchronized(this) {
      // Clearing the field makes later busy refreshes return before they touch the label.
      if (this.pulse != null) {
        this.pulse.cancel();
        this.pulse = null;
      }

    }
  }

  public void restartPulse() {
    DisplayManager.syncExec(() -> {
      if (this.pulse != null) {
        this.progressBar.reset();
      }
    }, this.progressBar.getControl());
  }

  public CaretStatusTracker getOperations() {
    return this.operations;
  }

  private void scheduleRefresh(int count) {
    DisplayManager.asyncExec(new ProgressRefresher(this, count), this.progressLabel.getDisposalCondition());
  }
}
