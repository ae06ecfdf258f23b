/*
 * Declares a boolean setting, off by default and applied without restart, that sends an empty
 * username when token authentication is used with Azure DevOps on-premise.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AzureOnPremiseEmptyUsernameProperty extends @QPropDescB(
    key = "azure.onPremise.useEmptyUsernameForTokenAuthentication",
    def = false,
    needsRestart = false,
    desc = "For Azure DevOps on-premise, if token authentication is configured, provide an empty username (some on-premise instances require this)."
) BooleanProperty {
}
