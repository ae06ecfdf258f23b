package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

/**
 * The property is read as a static field of StatusRenameDetector.
 */
@QPropDescI( key = "renameDetection.status.untrackedMissingExactPreDetectionLimit", desc = "The maximum number of untracked-missing file pairs that will be handled by the exact rename pre-detection during the status processing.", def = 10000, needsRestart = false )
class UntrackedMissingLimitProp extends IntegerProperty
{
}
