package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled.
 */
class PushActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.push", def = true, desc = "Set this option to `true` to activate 'Push' in the advanced mode.") BooleanProperty {}
