/*
 * Declares through QPropDescI an integer property keyed changes.maximumFileSize, defaulting to
 * 1000000 and needing no restart, with two alternate keys listed.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MaximumFileSizeProperty extends @QPropDescI(
   key = "changes.maximumFileSize",
   def = 1000000,
   needsRestart = false,
   alternates = "compare.maximum-file-size, compare.maximumFileSize",
   desc = "By default, the file comparison is disabled for very large files for performance reasons. Use this setting to adjust at what size (in bytes) a file is considered /too large/ for the Changes view."
) IntegerProperty {
}
