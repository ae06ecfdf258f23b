/*
 * Timer task whose every firing moves the attached shaker one step; interval and repeat pass
 * straight through.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class ShakeTimer extends DelayedUpdateTask {

  final ShellShaker shaker;

  ShakeTimer( ShellShaker shaker, int interval, boolean repeat, Widget owner ) {
    super( interval, repeat, owner );
    this.shaker = shaker;
  }

  @Override
  protected void update() {
    shaker.step();
  }

}
