/*
 * Declares a boolean setting, true by default, described as enabling the Edit Git Config command.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedEditConfigProp extends @QPropDescB(key = "standard.actions.advanced.editConfig", def = true, desc = "Set this option to `true` to activate 'Edit Git Config'.") BooleanProperty {}
