/*
 * Integer setting keyed envVarParser.timeout, default 20 and minimum 1. ShellTimeoutCondition
 * turns it into a deadline in milliseconds.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class EnvParserTimeoutProperty extends @QPropDescI(key = "envVarParser.timeout", desc = "On macOS NorteRex launches a shell to detect environment variables available in a Terminal shell.\n"
	+ "This option configures the time in seconds to wait for the invoked shell command until it times out.",
	def = 20, min = 1) IntegerProperty {
}
