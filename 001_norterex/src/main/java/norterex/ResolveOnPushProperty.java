/*
 * A boolean setting jira.resolveOnPush, default true, needing no restart, that controls whether
 * push offers issue resolution.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ResolveOnPushProperty
		extends @QPropDescB(key = "jira.resolveOnPush", def = true, needsRestart = false, desc = "If `true`, the JIRA integration will offer to resolve unresolved issues found in pushable commits.") BooleanProperty {

}
