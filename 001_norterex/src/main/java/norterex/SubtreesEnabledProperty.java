/*
 * Declares the boolean subtree switch, default true, read once into SubtreeOriginCache.enabled;
 * when false, detection returns at once and cache additions are ignored.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(key = "nodecache.subtrees.enabled", def = true,
desc = "" +
	"Specify whether subtree detection and handling should be enabled. " +
	"You should turn this off only if you are experiencing significant problems related to subtrees." +
	""
)
class SubtreesEnabledProperty extends BooleanProperty {
}
