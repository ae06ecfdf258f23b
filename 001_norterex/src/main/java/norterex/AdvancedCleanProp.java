/*
 * Declares a boolean setting, false by default, described as enabling Clean Working Tree.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedCleanProp extends @QPropDescB(key = "standard.actions.advanced.clean", def = false, desc = "Set this option to `true` to activate 'Clean Working Tree'.") BooleanProperty {}
