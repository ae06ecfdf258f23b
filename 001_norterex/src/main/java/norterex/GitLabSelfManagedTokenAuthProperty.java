package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Preference with no restart needed; defaults to true, so self-managed GitLab uses the token
 * instead of a password prompt.
 */
class GitLabSelfManagedTokenAuthProperty extends @QPropDescB(
    key = "gitlab.selfManaged.useTokenForRepositoryAuthentication",
    def = true,
    needsRestart = false,
    desc = "For GitLab self-managed (on-premise), use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password."
) BooleanProperty {
}
