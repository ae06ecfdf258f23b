/*
 * Declares toolbar.selectionBackground.blendPercent, at most 100 and default 25; Toolbar scales it
 * by 0.01 to blend the selection background.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class SelectionBlendPercentProp extends @QPropDescI(key = "toolbar.selectionBackground.blendPercent", max = 100, def = 25, desc = "This percentage defines the color of selected toolbar buttons between default (0) and system selection (100).") IntegerProperty {
}
