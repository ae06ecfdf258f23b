/*
 * Integer preference giving the background fetch interval in seconds; the default 1800 is thirty
 * minutes, and an alternate key is also listed.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class DelayProp extends @QPropDescI(
	key = "background.fetch.delay",
	def = 1800,
	needsRestart = false,
	alternates = {"repositories.background.fetch.delay"},
	desc = "The delay\\/frequency in seconds for which NorteRex will fetch /remote/ repositories, if enabled in the Preferences, section *Background Commands*."
) IntegerProperty{
}
