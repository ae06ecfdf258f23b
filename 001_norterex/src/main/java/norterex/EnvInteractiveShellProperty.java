/*
 * Boolean setting keyed envVarParser.interactiveShell, default true. ShellEnvParser copies it into
 * a static field once, when that class initializes.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class EnvInteractiveShellProperty extends @QPropDescB(key = "envVarParser.interactiveShell", def = true, desc = "On macOS NorteRex launches a shell to detect environment variables available in a Terminal shell.\n"
	+ "This option configures whether the invoked shell should be interactive (-i) to consider additional scripts like `~/.zshrc`.") BooleanProperty {
}
