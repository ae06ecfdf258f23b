/*
 * Declares a boolean setting that defaults to true; its description says it turns on 'Push Up To'
 * in the advanced mode.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PushUpToOption extends @QPropDescB(key = "standard.actions.advanced.pushUpTo", def = true,
                                         desc = "Set this option to `true` to activate 'Push Up To' in the advanced mode.")BooleanProperty {
}
