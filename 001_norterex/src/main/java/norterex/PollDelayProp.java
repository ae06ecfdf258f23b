/*
 * Integer setting giving the background poll delay in seconds (default 300); BackgroundFetcher
 * multiplies it by 1000 to compare with milliseconds.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class PollDelayProp
		extends @QPropDescI(
      key = "background.poll.delay",
      def = 300,
      needsRestart = false,
      alternates = "repositories.background.poll.delay",
      desc = "The delay\\/frequency in seconds for which NorteRex will poll (`git ls-remote`) /remote/ repositories, if enabled in the Preferences, section *Background Commands*."
)IntegerProperty
{
}
