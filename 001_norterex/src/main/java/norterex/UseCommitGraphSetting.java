/*
 * Boolean setting, default true, that NodeCache reads once at class load into USE_COMMIT_GRAPH.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class UseCommitGraphSetting extends com.miratra.core.prop.@QPropDescB(key = "nodeCache.useCommitGraph", def = true, desc = "For Log-queries, use Git commit-graphs instead of NorteRex's built-in commit cache implementation.") BooleanProperty {
}
