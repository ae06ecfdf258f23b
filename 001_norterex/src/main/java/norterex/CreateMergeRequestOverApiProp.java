package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Property that controls whether merge requests are created in a NorteRex-internal dialog
 * or in the browser.
 */
class CreateMergeRequestOverApiProp extends @QPropDescB(key = "log.gitlab.createMergeRequestOverAPI", def = false, needsRestart = false, experimental = true,
  desc = "Set to `true` to show a NorteRex-internal dialog when invoking Create Merge Request in a " +
           "GitLab repository.") BooleanProperty {
}
