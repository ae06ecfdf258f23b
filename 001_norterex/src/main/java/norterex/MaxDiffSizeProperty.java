/*
 * Integer setting, default 10000000, capping the diff size DiffCommentAdder loads; changes apply
 * without restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaxDiffSizeProperty extends @QPropDescI(
    key = "provider.maxDiffSize",
    def = 10000000,
    needsRestart = false,
    desc = "Specifies the maximum diff size which may be loaded into memory to process comments."
) IntegerProperty {
}
