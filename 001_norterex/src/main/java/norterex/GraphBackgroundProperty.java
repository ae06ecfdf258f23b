/*
 * Integer setting, default 0, that chooses the background mode applied by
 * GraphColumnGroup.computeRowColors; with values other than 0 to 3, only selected rows get filled.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class GraphBackgroundProperty extends @QPropDescI(key = "log.graph.draw.background", def = 0, needsRestart = false, alternates = "log.graph.background", desc = "Configures background colors used in the Log graph (Journal). " + "0 = none, " + "1 = alternating rows, " + "2 = alternating columns, " + "3 = dimmed non-message columns") IntegerProperty {
}
