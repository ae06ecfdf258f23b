/*
 * Boolean setting, true by default, whose false value disables working tree and Index nodes
 * through WorkingTreeIndexState.ENABLED.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class WorkingTreeEnabledProp extends @QPropDescB(
        key = "log.wt",
        def = true,
        alternates = "log.workingTreeState",
        desc = "Set to `false` to disable working tree and Index functionality in the Log."
) BooleanProperty
{
}
