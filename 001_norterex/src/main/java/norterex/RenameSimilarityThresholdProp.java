/*
 * Integer setting from -1 to 100 for the minimum score two files need to count as renamed. The
 * default -1 selects the internal default, and changes apply without a restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RenameSimilarityThresholdProp extends @QPropDescI(
        key = "renameDetection.similarityThreshold",
        min = -1,
        max = 100,
        def = -1,
        desc = "Specifies the minimum required score for two files being considered as renamed:\n# `-1` denotes the internal default\n# `0` will match additions\\/removals regardless of their content\n# `100` will only detect exact matches",
        needsRestart = false
) IntegerProperty {
}
