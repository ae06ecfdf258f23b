/*
 * Declares the string setting branch.otherRefs, default notes. RefList splits it on semicolons and
 * lists the refs under each refs/<name>/ prefix.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class OtherRefsProperty extends @QPropDescS(
	key = "branch.otherRefs",
	def = "notes",
	desc = "Use this option to configure additional other refs to be displayed in the Branches view; the default value is notes. To include e.g. archive-refs, set to `notes;archive`."
) StringProperty {
}
