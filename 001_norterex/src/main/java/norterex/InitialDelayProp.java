/*
 * Integer preference giving the wait in seconds after startup before background fetching begins;
 * the default 30 becomes 30,000 ms through ActiveRepositoryFetcher.getInitialDelayMillis.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class InitialDelayProp extends @QPropDescI(
	key = "background.fetch.initialDelay",
	def = 30,
	needsRestart = false,
	alternates = {"repositories.background.fetch.initialDelay"},
	desc = "The initial delay in seconds after application startup after which NorteRex will start fetching /remote/ repositories, if enabled in the Preferences, section *Background Commands*. The purpose of this delay is to alleviate the application immediately after startup, where you will usually want to have processing power to be focused on opened repositories (refreshing status, populating *Branches* view and *Journal*)."
) IntegerProperty {
}
