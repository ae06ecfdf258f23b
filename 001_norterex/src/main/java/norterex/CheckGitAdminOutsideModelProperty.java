/*
 * Boolean setting, default true and applied without restart, that gates the
 * git-admin-outside-repository notification in the refresh checks' location test.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CheckGitAdminOutsideModelProperty extends @QPropDescB(key = "refresh.checkGitAdminOutsideOfModel",
            def = true,
            needsRestart = false,
            desc = "Set to `false` to disable the 'For the repository the .git-admin directory is not located below'-check.")
        BooleanProperty {
}
