/*
 * Declares through QPropDescB a boolean property keyed changes.diffBinaryFiles that defaults to
 * false and takes effect without a restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class BinaryFilesDiffProperty extends @QPropDescB(
   key = "changes.diffBinaryFiles",
   def = false,
   needsRestart = false,
   desc = "This option determines whether the information for binary files (size, hash) should be compared in the Changes view."
) BooleanProperty {
}
