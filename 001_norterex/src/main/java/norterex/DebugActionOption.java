package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled. Defaults to false.
 */
class DebugActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.debug", def = false, desc = "Set this option to `true` to activate debugging operations in the advanced mode.") BooleanProperty {}
