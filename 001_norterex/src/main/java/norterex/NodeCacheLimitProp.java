/*
 * Declares the integer setting "nodecache.maxCachesToKeepInMemory" with default 0.
 * NodeCacheRegistry reads it once when that class initialises, and any value below 1 turns its
 * eviction off.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class NodeCacheLimitProp extends com.miratra.core.prop.@QPropDescI(
        key = "nodecache.maxCachesToKeepInMemory",
        def = 0,
        desc = "Specifies the maximum number of node caches (used by Log-related operations) " +
                "to keep in memory (`0` denotes no limit)\n" +
                "\n" +
                "Usually it will be fine to keep all node caches in memory as they do not " +
                "consume a significant amount of RAM (compared to the rest of NorteRex). " +
                "If you are working with multiple huge repositories, " +
                "it may make sense to lower the limit."
) IntegerProperty {

}
