/*
 * Declares a boolean setting, on by default and applied without restart, that makes Bitbucket use
 * the configured token for repository authentication.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class BitbucketTokenAuthProperty extends @QPropDescB(
    key = "bitbucket.useTokenForRepositoryAuthentication",
    def = true,
    needsRestart = false,
    desc = "For Bitbucket, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password."
) BooleanProperty {
}
