/*
 * Declares the boolean setting, off by default and applied without restart, that drops "topic="
 * from GerritPushDialog's default-branch target.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GerritSkipTopicPrefixProp extends @QPropDescB(key = "gerrit.pushTo.skipTopicPrefix",
	def = false,
	needsRestart = false,
	desc = "Set to 'true' to skip the 'topic='-prefix; this is a workaround to allow " +
	"adding various Gerrit options, like hashtag, reviewer, ...") BooleanProperty {
}
