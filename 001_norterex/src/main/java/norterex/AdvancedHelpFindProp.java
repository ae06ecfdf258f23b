/*
 * Declares a boolean setting, true by default, described as enabling Help | Find Command and Help
 * | Find Object.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedHelpFindProp extends @QPropDescB(key = "standard.actions.advanced.helpFind", def = true, desc = "Set this option to `true` to activate 'Help | Find Command' and 'Help | Find Object'.") BooleanProperty {}
