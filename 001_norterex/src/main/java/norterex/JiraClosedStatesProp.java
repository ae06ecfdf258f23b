/*
 * Declares the string setting jira.closedStates, default closed, naming the states that count as
 * closed; JiraClient splits it on commas or semicolons and maps matching transition targets to
 * close.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class JiraClosedStatesProp extends @QPropDescS(
        key = "jira.closedStates",
        def = "closed",
        desc = "Specifies the name of the JIRA states which are considered as /closed/: NorteRex will only offer to resolve an issue, if there is at least one transition available for the issue which puts it into a /resolved/ or /closed/ state.\n\n*Example*\n\nDefault closed states are `closed`. To add an additional `archived` state, change the property to:\n\n`closed,archived`"
) StringProperty {
}
