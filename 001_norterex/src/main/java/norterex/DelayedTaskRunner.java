/*
 * TimerTask whose every run is forwarded to the owning DelayedTask's fire method.
 */
package norterex;

import java.util.TimerTask;

class DelayedTaskRunner extends TimerTask {
    final DelayedTask owner;

    DelayedTaskRunner(DelayedTask owner) {
        this.owner=owner;
    }

    public void run() {
        owner.fire();
    }
}
