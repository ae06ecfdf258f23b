/*
 * Declares a boolean setting that makes Azure DevOps on-premise use the configured token for
 * repository authentication. It is on by default and needs no restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AzureOnPremiseTokenAuthProperty extends @QPropDescB(
    key = "azure.onPremise.useTokenForRepositoryAuthentication",
    def = true,
    needsRestart = false,
    desc = "For Azure DevOps on-premise, use the configured OAuth (or personal access) token for repository authentication, instead of asking for a password."
) BooleanProperty {
}
