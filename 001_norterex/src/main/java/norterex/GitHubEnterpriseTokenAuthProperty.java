package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Preference read on each use with no restart; defaults to true, so on-premise GitHub Enterprise
 * uses the token unless turned off.
 */
class GitHubEnterpriseTokenAuthProperty extends @QPropDescB(
    key = "github.enterprise.useTokenForRepositoryAuthentication",
    def = true,
    needsRestart = false,
    desc = "For GitHub Enterprise (on-premise), use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password."
) BooleanProperty {
}
