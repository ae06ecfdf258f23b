/*
 * Declares a boolean setting, true by default, described as enabling the advanced-mode Bisect
 * command.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedBisectProp extends @QPropDescB(key = "standard.actions.advanced.bisect", def = true, desc = "Set this option to `true` to activate 'Bisect' command in the advanced mode.") BooleanProperty {}
