/*
 * Declares the integer setting 'ignore.defaultSelection', with default 2 and a maximum of 2.
 * IgnoreDialog reads it to decide whether the pattern radio or the explicit radio starts selected.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(
		key = "ignore.defaultSelection",
		def = 2,
		max = 2,
		needsRestart = false,
		desc = "This option defines what option should be preselected in the 'Ignore' dialog:\n0 = always 'Ignore explicitly'\n1 = if one common file name pattern was found, select 'Ignore as pattern' - otherwise 'Ignore explicitly'\n2 = if 2+ files are selected and one common file name pattern was found, select 'Ignore as pattern' - otherwise 'Ignore explicitly'")
class IgnoreDefaultSelectionProp extends IntegerProperty {
}
