package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled.
 */
class RevertActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.revert", def = true, desc = "Set this option to `true` to activate 'Revert' in the advanced mode.") BooleanProperty {}
