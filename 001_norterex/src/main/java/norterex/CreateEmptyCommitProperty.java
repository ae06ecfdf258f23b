/*
 * Boolean setting init.createEmptyCommit, default false, no restart needed; InitRepositoryTask
 * reads it after initializing.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CreateEmptyCommitProperty extends @QPropDescB(
        key = "init.createEmptyCommit",
        def = false,
        needsRestart = false,
        desc = "If set to `true`, initializing a repository will create an empty commit, too."
) BooleanProperty {
}
