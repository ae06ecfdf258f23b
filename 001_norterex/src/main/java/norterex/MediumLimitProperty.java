/*
 * Setting for the medium commit message length limit, 4096 by default, with a declared range of 10
 * to 100000.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class MediumLimitProperty extends @QPropDescI(
  key = "commitMessage.mediumLimit",
  min = 10,
  max = 100000,
  def = 4096,
  alternates = "log.commitMessage.mediumLimit",
  desc = "The maximum length for a medium-sized commit message"
) IntegerProperty {}
