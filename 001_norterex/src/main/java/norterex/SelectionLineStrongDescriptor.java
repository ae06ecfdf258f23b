/*
 * Integer setting with default 2, range 1 to 4 and no restart needed, giving the DPI scaling from
 * which FirstParentHighlightRenderer draws the first-parent lineage bold.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class SelectionLineStrongDescriptor extends @QPropDescI(
		key = "log.graph.draw.selectionLineStrongAtDpiScaling",
		def = 2,
		min = 1,
		max = 4,
		needsRestart = false,
		alternates = "log.graph.selectionLineStrongAtDpiScaling",
		desc = "Specifies the minimum DPI-scaling factor for which the selected commit's first-parent history should show up bold."
) IntegerProperty {
}
