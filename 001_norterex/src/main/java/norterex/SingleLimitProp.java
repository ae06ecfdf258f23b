/*
 * Integer setting taggrouping.singleLimit, default 100, changeable without restart; LimitSettings
 * reads it as singleRefLimit in its plain factories.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(
  key ="taggrouping.singleLimit",
  def = 100,
  desc = "When mapping refs, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient.",
  needsRestart = false
)
class SingleLimitProp extends IntegerProperty {
}
