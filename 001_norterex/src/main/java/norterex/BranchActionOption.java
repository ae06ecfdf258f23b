package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled.
 */
class BranchActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.branch", def = true, desc = "Set this option to `true` to activate Branch-related operations in the advanced mode.") BooleanProperty {}
