package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Preference taking effect without restart; defaults to true, so GitLab cloud repositories
 * authenticate with the token.
 */
class GitLabCloudTokenAuthProperty extends @QPropDescB(
    key = "gitlab.cloud.useTokenForRepositoryAuthentication",
    def = true,
    needsRestart = false,
    desc = "For GitLab, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password."
) BooleanProperty {
}
