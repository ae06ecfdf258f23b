/*
 * Boolean setting, default true and applied without restart; when false, all available Azure
 * DevOps configurations are offered for choice.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AzureAutoDetectSetting
      extends @QPropDescB(key = "azure.autoDetectConfiguration",
        def = true,
        needsRestart = false,
        desc = "Set to `false` to always allow to choose between all available Azure DevOps configurations.") BooleanProperty
{
}
