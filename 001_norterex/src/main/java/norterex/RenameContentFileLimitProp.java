/*
 * Integer setting that caps how many removed files get content-based rename checks when tracing a
 * single file. The default is Integer.MAX_VALUE, so there is effectively no cap, and changes apply
 * without a restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class RenameContentFileLimitProp extends @QPropDescI(
        key = "renameDetection.contentDetectionFileLimit.singleFile",
        def = 2147483647,
        desc = "Specifies the maximum amount of removed files for which the expensive, content-related part of Git's rename detection will be performed when trying to detect the origin of a single file.",
        needsRestart = false
) IntegerProperty {
}
