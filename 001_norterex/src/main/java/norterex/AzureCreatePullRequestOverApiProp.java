/*
 * Declares a boolean setting that is off by default, experimental and applied without restart,
 * governing the internal Azure create-pull-request dialog.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AzureCreatePullRequestOverApiProp extends @QPropDescB(key="log.azure.createPullRequestOverAPI",
		def=false,
		needsRestart=false,
		experimental = true,
		desc="Set to `true` to show a NorteRex-internal dialog when invoking Create Pull Request in an Azure DevOps repository.") BooleanProperty {}
