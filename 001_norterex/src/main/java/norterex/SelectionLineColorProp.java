/*
 * Experimental string setting that holds a 6-digit RGB hex color for the selected commit's
 * first-parent line, readable under an alternate key. A blank value keeps the line's assigned
 * color.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class SelectionLineColorProp
extends @QPropDescS(key="log.graph.draw.selectionLineColor", alternates={"log.graph.selectionLineColor"}, desc="Specifies an explicit color to be used for the highlighting the selected commit's first-parent history. The format is a 6-digit hex value, representing the RGB value; for example red is `FF0000`. Leave blank to not override the line's assigned color.", experimental=true) StringProperty {
    SelectionLineColorProp() {
    }
}
