/*
 * Declares an integer setting with default 150 that caps how many milliseconds inner-line change
 * detection may take on the GUI thread before it moves to a background thread.
 */
package norterex;

import com.miratra.core.prop.QPropDescI;

class InnerlineChangeDurationProp extends com.miratra.core.prop.@QPropDescI(
	key = "compare.innerlineChangeMaxDurationInGUIThread",
	desc = "Specifies the maximum amount of time (in milliseconds) which may be spent for the detection of inner-line changes in the GUI thread. " +
		"If the specified amount of time is not sufficient, the change detection will be postponed to a background thread.",
	def = 150
) IntegerProperty
{
}
