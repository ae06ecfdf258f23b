/*
 * Boolean setting, false by default, that takes effect without a restart; when true, Tab accepts
 * the selected completion the way Return does.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(key = "completionPopup.tabCompletes", def = false, needsRestart = false, desc = "If `true`, the completion popup also completes when pressing the tab key.")
class TabCompletesProperty extends BooleanProperty
{
}
