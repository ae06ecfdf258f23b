/*
 * Throttled job, created by CloneProgressPanel as non-repeating with a 50 ms delay, that copies
 * the panel's current detailText into the progress label.
 */
package norterex;

class CloneProgressLabelUpdater extends ThrottledJob {
  final CloneProgressPanel owner;

  CloneProgressLabelUpdater(CloneProgressPanel owner, int delay, boolean repeating, DisposalCondition disposalCondition) {
    super(delay, repeating, disposalCondition);
    this.owner = owner;
  }

  protected void doRun() {
    this.owner.progressLabel.setText(this.owner.detailText);
  }
}
