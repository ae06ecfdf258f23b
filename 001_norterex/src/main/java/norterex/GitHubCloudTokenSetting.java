/*
 * Declares a boolean setting, on by default and applied without restart, that gates using a GitHub
 * cloud account's token for repository authentication.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GitHubCloudTokenSetting extends @QPropDescB(
        key = "github.cloud.useTokenForRepositoryAuthentication",
        def = true,
        needsRestart = false,
        desc = "For GitHub, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password."
) BooleanProperty {
    GitHubCloudTokenSetting() {
    }
}
