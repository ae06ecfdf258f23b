/*
 * Setting for the short commit message length limit, 100 by default, with a declared range of 10
 * to 100000.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class ShortLimitProperty extends @QPropDescI(
  key = "commitMessage.shortLimit",
  min = 10,
  max = 100000,
  def = 100,
  alternates = "log.commitMessage.shortLimit",
  desc = "The maximum length for a short commit message."
) IntegerProperty {}
