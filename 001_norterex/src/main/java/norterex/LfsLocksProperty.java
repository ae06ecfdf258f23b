/*
 * Boolean setting status.lfs.locks, default false, with pull.queryRemoteLfsLocks as an alternate
 * key.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class LfsLocksProperty extends com.miratra.core.prop.@QPropDescB(key = "status.lfs.locks", def = false, alternates = "pull.queryRemoteLfsLocks", desc = "Set to `true` to enable support for LFS locks. This may slow down certain Git operations.") BooleanProperty {
}
