/*
 * Declares a boolean setting that defaults to true; its description says it turns on
 * history-related operations in the advanced mode.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ModifyHistoryOption extends @QPropDescB(key = "standard.actions.advanced.modifyHistory", def = true,
                                              desc =
                                                "Set this option to `true` to activate History-related operations in the advanced mode.")BooleanProperty {
}
