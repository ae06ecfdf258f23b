/*
 * Declares the string setting jira.resolvedStates, default resolved,done, naming states that count
 * as resolved; JiraClient splits it on commas or semicolons, so the default yields two names, and
 * maps matching transition targets to resolve.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class JiraResolvedStatesProp extends @QPropDescS(
        key = "jira.resolvedStates",
        def = "resolved,done",
        desc = "Specifies the name of the JIRA states which are considered as /resolved/: NorteRex will only offer to resolve an issue, if there is at least one transition available for the issue which puts it into a /resolved/ or /closed/ state.\n\n*Example*\n\nDefault /resolved/ states are `resolved,done`. To add an additional `code complete` state, change the property to:\n\n`resolved,done,code complete`"
) StringProperty {
}
