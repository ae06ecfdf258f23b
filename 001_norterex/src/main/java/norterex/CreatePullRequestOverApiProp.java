/*
 * Boolean setting, off by default and applied without restart, that moves Bitbucket pull request
 * creation from the browser to an internal dialog.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CreatePullRequestOverApiProp extends @QPropDescB(
    key = "log.bitbucket.createPullRequestOverAPI",
    needsRestart = false,
    desc = "Set to `true` to show a NorteRex-internal dialog when invoking Create Pull Request in a Bitbucket repository.",
    def = false,
    experimental = true
) BooleanProperty {
}
