package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled.
 */
class PullActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.pull", def = true, desc = "Set this option to `true` to activate 'Pull' in the advanced mode.") BooleanProperty {}
