package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Only takes effect while the global advanced option is enabled.
 */
class CommitActionOption
        extends com.miratra.core.prop.@QPropDescB(key = "standard.actions.advanced.commit", def = true, desc = "Set this option to `true` to activate Commit-related operations in the advanced mode.") BooleanProperty {}
