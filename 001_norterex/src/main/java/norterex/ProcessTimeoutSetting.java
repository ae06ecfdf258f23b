/*
 * Declares the integer setting process.timeout: the seconds without output before the kill dialog
 * appears, default 300, range 5 to 3600, no restart needed.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class ProcessTimeoutSetting extends @QPropDescI(
	key = "process.timeout",
	def = 300,
	min = 5,
	max = 3600,
	desc = "This value defines the time in seconds to wait for a command not producing any output to show a dialog for killing a possible hanging command.",
	needsRestart = false
) IntegerProperty
{
}
