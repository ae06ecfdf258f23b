package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled.
 */
class SubmoduleActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.submodule", def = true, desc = "Set this option to `true` to activate Submodule-related operations in the advanced mode.") BooleanProperty {}
