/*
 * Blocks until a garbage collection has cleared a weakly held object, calling System.gc every 0.1
 * seconds.
 */
package norterex;

import java.lang.ref.WeakReference;

public class GcCollectTask extends Action {
	@Override
	protected void execute() {
		Object obj = new Object();
		WeakReference<Object> ref = new WeakReference<Object>(obj);
		// Dropping the only strong reference is what lets the loop end.
		obj = null;
		while (ref.get() !=	null) {
			System.gc();
			ThreadUtils.sleepSeconds(0.1);
		}
	}
}
