/*
 * Declares the integer setting for how many minutes an output message may age before clearing;
 * zero disables clearing, and the maximum is one week.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class AutoCleanAgeProp
		extends @QPropDescI(
			key = "output.autoCleanAgeMinutes",
			max = 60*24*7,
			def = 60,
			desc =
				"The age of output messages that should be considered as too old, so they may be cleared. " +
				"Set to `0` to disable automatic clearing."
		) IntegerProperty
{
}
