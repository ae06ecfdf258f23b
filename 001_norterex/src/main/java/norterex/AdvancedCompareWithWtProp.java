/*
 * Declares a boolean setting, true by default, described as enabling Compare with Working Tree.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedCompareWithWtProp extends @QPropDescB(key = "standard.actions.advanced.compareWithWt", def = true, desc = "Set this option to `true` to activate 'Compare with Working Tree'.") BooleanProperty {}
