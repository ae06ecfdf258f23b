/*
 * Applies one busy-count snapshot, posted through asyncExec, to the panel. A positive count fills
 * in a default busy text, starts the pulse and shows the busy and detail text. Any other count
 * cancels the pulse and clears the label's text, image and value.
 */
package norterex;

class ProgressRefresher implements Runnable {
  final int busyCount;
  final CloneProgressPanel owner;

  ProgressRefresher(CloneProgressPanel owner, int busyCount) {
    this.owner = owner;
    this.busyCount = busyCount;
  }

  public void run() {
    if (this.busyCount > 0) {
      synchronized(this) {
        if (this.owner.busyText == null) {
          this.owner.busyText = "Refreshing...";
        }

        // A pulse already stopped by stopPulse leaves the label untouched.
        if (this.owner.pulse == null) {
          return;
        }

        this.owner.pulse.start();
      }

      this.owner.progressLabel.setText(this.owner.busyText);
      this.owner.progressLabel.setValue(this.owner.detailText);
    } else {
      synchronized(this) {
        if (this.owner.pulse != null) {
          this.owner.pulse.cancel();
        }
      }

      this.owner.progressLabel.setText((String)null);
      this.owner.progressLabel.setImage(Icons.getRefreshing13Empty());
      this.owner.progressLabel.setValue((String)null);
    }

  }
}
