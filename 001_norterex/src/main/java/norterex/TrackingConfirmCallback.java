/*
 * Handler for the tracking dialog: resetCache sets the configurator's trackingDismissed flag and
 * then runs the continuation, while onCancel only runs it.
 */
package norterex;

class TrackingConfirmCallback extends AbstractOptionListener {
  final Runnable onComplete;
  final TrackingConfigurator configurator;

  TrackingConfirmCallback(TrackingConfigurator configurator, Runnable onComplete) {
    this.configurator = configurator;
    this.onComplete = onComplete;
  }

  @Override
  protected void resetCache() {
    this.configurator.trackingDismissed = true;
    this.onComplete.run();
  }

  @Override
  protected void onCancel() {
    this.onComplete.run();
  }
}
