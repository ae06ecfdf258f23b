/*
 * Declares an experimental boolean setting, false by default and applied without restart, which
 * GitHubProviders exposes as LOAD_ALL_PROP.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LoadAllPullRequestsProp extends @QPropDescB(key = "standard.pullRequest.loadAll", desc = "Set to `true` to load all pull requests in the Standard window, regardless of whether the current user is involved. *Note:* Use this option carefully as it may affect performance and overwhelm the GUI.", experimental = true, needsRestart = false, def = false) BooleanProperty {
}
