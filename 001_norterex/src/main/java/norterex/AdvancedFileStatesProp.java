/*
 * Declares a boolean setting, true by default, described as enabling the advanced-mode Toggle
 * Assume Unchanged and Toggle Skip Working Tree commands.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedFileStatesProp extends @QPropDescB(key = "standard.actions.advanced.fileStates", def = true, desc = "Set this option to `true` to activate 'Toggle Assume Unchanged' and 'Toggle Skip Working Tree' commands in the advanced mode.") BooleanProperty {}
