/*
 * Declares the string setting under key browser.command. BrowserLauncher reads it before any
 * platform detection, and changing it needs no restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class BrowserCommandProp extends @QPropDescS(key = "browser.command", needsRestart = false, desc = "The command used to open an URL in the web browser. "
+		"The default depends on the used platform and installed applications.") StringProperty {
}
