/*
 * Dialog result handler that runs the stored runnable when its resetCache hook fires.
 */
package norterex;

class PropertyEditCallback extends OptionHandler2 {
  final Runnable task;

  PropertyEditCallback(PropertyBinder binder, Runnable runnable) {
    this.task = runnable;
  }

  @Override
  protected void resetCache() {
    this.task.run();
  }
}
