/*
 * Boolean setting, on by default and applied without restart, that turns rename detection on or
 * off.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(key = "renameDetection.enabled", def = true, needsRestart = false, desc = "Specifies whether the Git rename detection should be enabled", alternates = "renameDetection.log.enabled, log.renameDetection.enabled")
class RenameDetectionEnabledProperty extends BooleanProperty
{
}
