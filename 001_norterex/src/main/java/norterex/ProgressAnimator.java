/*
 * Repeating task, started by ProgressRefresher and cancelled by it or by stopPulse, that sets the
 * image from Icons.getRefreshing13Frame on the panel's progress label.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class ProgressAnimator extends DelayedUpdateTask {
  final CloneProgressPanel owner;

  ProgressAnimator(CloneProgressPanel owner, int delay, boolean repeating, Widget widget) {
    super(delay, repeating, widget);
    this.owner = owner;
  }

  @Override
  protected void update() {
    this.owner.progressLabel.setImage(Icons.getRefreshing13Frame());
  }
}
