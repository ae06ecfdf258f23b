/*
 * Declares a boolean setting, true by default, described as enabling the advanced-mode Garbage
 * Collector command.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedGcProp extends @QPropDescB(key = "standard.actions.advanced.gc", def = true, desc = "Set this option to `true` to activate 'Garbage Collector' in the advanced mode.") BooleanProperty {}
