/*
 * Declares an integer setting, default 2000 and applied without restart. GarbageCollectScheduler
 * compares the loose-object count with it and schedules a gc once the count reaches it.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxLooseObjectsProperty extends @QPropDescI(
	key = "cleanup.maxAllowedLooseObjects",
	def = 2000,
	needsRestart = false,
	desc = "The maximum number of objects which are allowed before NorteRex will suggest to *Run Garbage Collector* for the repository (i.e. run `git gc`). If you are frequently seeing the *Run Garbage Collector* notification this may be caused by high activity in your local repository. To get rid of the notifications in this case, you may increase this system property. Note: you shouldn't set this value too high, otherwise the clean up won't be triggered anymore by NorteRex.") IntegerProperty {
}
