/*
 * Integer setting, default 200 and applied without restart, capping how many added or removed
 * files get the content-based part of rename detection for whole commits.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(key = "renameDetection.contentDetectionFileLimit.commit", def = 200, needsRestart = false, desc = "Specifies the maximum amount of added//removed files for which the expensive, content-related part of Git's rename detection will be performed for entire commits.", alternates = "renameDetection.contentDetectionFileLimit")
class RenameDetectionFileLimitProperty extends IntegerProperty
{
}
