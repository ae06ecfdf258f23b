/*
 * Boolean preference, default true, choosing whether local branches show ahead-behind information
 * as text rather than as an icon.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB (key = "log.graph.draw.aheadBehindInfoAsText", def = true, alternates = "log.graph.showAheadBehindInfoAsText", desc = "Defines whether in Log or Journal the local branches should show the ahead-behind-information with text (`true`) or as icon (`false`).")
class BranchDisplayPrefs extends BooleanProperty {
}
