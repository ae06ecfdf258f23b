/*
 * Integer setting, default 100000 and not needing a restart, for the most commits a Log graph
 * refresh handles; an alternate key is also accepted.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class CommitLimitProperty extends
             @QPropDescI( key = "log.graph.refresh.commitLimit",
             def = 100000,
             needsRestart = false,
             alternates = "log.graph.refreshCommitLimit",
             desc = "The maximum number of commits which will be refresh in the Log graph (for performance reasons)." )
             IntegerProperty
{
}
