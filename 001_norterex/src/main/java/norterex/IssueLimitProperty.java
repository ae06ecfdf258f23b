/*
 * Integer property, default 250 and no restart needed, that caps how many issues a load keeps.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class IssueLimitProperty extends @QPropDescI(key = "jira.issueLimit", def = 250, needsRestart = false, desc = "The maximum number of JIRA issues to load by default.") IntegerProperty {
}
