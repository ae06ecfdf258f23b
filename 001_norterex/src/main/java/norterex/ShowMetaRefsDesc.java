/*
 * Declares the boolean setting, off by default, that decides whether meta refs appear in the Log;
 * GraphOptions reads it once.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB( key = "log.showMetaRefs", def = false, desc =
		"Usually you don't want to see meta refs \\(.git\\/refs\\/meta\\) in the Log as they are only internally used by Git tools, like NorteRex. " +
		"Set to `true` to display them anyway." )
class ShowMetaRefsDesc extends BooleanProperty {
}
