package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled.
 */
class FetchActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.fetch", def = true, desc = "Set this option to `true` to activate 'Fetch' in the advanced mode.") BooleanProperty {}
