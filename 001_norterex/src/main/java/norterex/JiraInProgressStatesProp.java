/*
 * Declares the string setting jira.inProgressStates, default in progress, naming states that count
 * as in progress; JiraClient splits it on commas or semicolons and maps matching transition
 * targets to setInProgress.
 */
package norterex;

import com.miratra.core.prop.StringProperty;
import com.miratra.core.prop.QPropDescS;

class JiraInProgressStatesProp extends @QPropDescS(
        key = "jira.inProgressStates",
        def = "in progress",
        desc = "Specifies the name of the JIRA states which are considered as /in-progress/: NorteRex will offer to set an issue in-progress, if there is at least one transition available for the issue which puts it into an /in-progress/ state.\n\n*Example*\n\nDefault in-progress states are `in progress`. To add an additional `in-review` state, change the property to:\n\n`in progress,in review`"
) StringProperty {
}
