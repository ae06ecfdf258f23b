/*
 * Integer setting taggrouping.groupCanonicalLimit, default 10, changeable without restart;
 * LimitSettings reads it as groupLimit in its plain factories.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(
  key ="taggrouping.groupCanonicalLimit",
  def = 10,
  desc = "When mapping refs of a group, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient.",
  needsRestart = false
)
class GroupCanonicalLimitProp extends IntegerProperty {
}
