/*
 * Experimental boolean setting, off by default and applied without a restart; when on,
 * PullRequestClient.createPullRequest accepts a target fork whose repository name differs.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CreatePullRequestAllowDifferentUpstreamNameProp extends @QPropDescB(
    key = "log.github.createPullRequestAllowDifferentUpstreamName",
    def = false,
    needsRestart = false,
    experimental = true,
    desc = "Set to `true` to allow the upstream to have a different name when creating a pull request over the API."
) BooleanProperty {
}
