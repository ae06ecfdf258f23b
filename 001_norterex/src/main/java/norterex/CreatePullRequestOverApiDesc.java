/*
 * Experimental boolean setting, off by default and applied without restart, that makes Create Pull
 * Request show the in-app dialog instead of opening the browser compare page.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CreatePullRequestOverApiDesc extends @QPropDescB(
  key = "log.github.createPullRequestOverAPI",
  def = false,
  needsRestart = false,
  experimental = true,
  desc = "Set to `true` to show a NorteRex-internal dialog when invoking Create Pull Request in a GitHub repository."
) BooleanProperty {
}
