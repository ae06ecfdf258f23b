/*
 * Declares the integer preference for how many files open without a warning: 1 to 99, default 3,
 * applied without restart.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class OpenManyFilesLimitProp extends @QPropDescI(
  key = "open.maxFiles",
  min = 1,
  max = 99,
  def = 3,
  needsRestart = false,

  desc = "The maximum number of files which can be opened at once without a warning."
) IntegerProperty {
}
