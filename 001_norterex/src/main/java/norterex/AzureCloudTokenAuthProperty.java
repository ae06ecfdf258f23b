/*
 * Declares a boolean setting that makes Azure DevOps cloud use the configured token for repository
 * authentication. It is on by default and needs no restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AzureCloudTokenAuthProperty extends @QPropDescB(
    key = "azure.cloud.useTokenForRepositoryAuthentication",
    def = true,
    needsRestart = false,
    desc = "For Azure DevOps, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password."
) BooleanProperty {
}
