/*
 * String setting that chooses how graph roots are placed relative to each other, from four options
 * matching RootPositioning, default byTimeAndMerge; experimental, no restart needed.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class LogRootPositioningProperty extends @QPropDescS(
	key = "log.graph.layout.sorting.rootPositioning",
	options = "beforeFirstMerge,downmost,byTime,byTimeAndMerge",
	def = "byTimeAndMerge",
	alternates = {"log.graph.sorting.rootPositioning"},
	desc = "Specifies the initial positioning of Graph roots in relation to each other.",
	needsRestart = false, experimental = true
) StringProperty {
}
