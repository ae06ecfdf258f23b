/*
 * Declares the text setting that orders the six Git-Flow branch categories in the Log. It defaults
 * to develop first and support last, and two other keys are accepted as alternates.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

@QPropDescS(
	key = "log.graph.layout.branchOrder",
	def = "develop,feature,release,master,hotfix,support",
	alternates = "log.branchPriorities,log.branchOrder",
	desc =
	"Use this option to change the order of the Git-Flow branch categories in the Log. The order is specified using a comma-separated list of following branch categories where every category must occur exactly once in the list:\n\n"
	+ "`develop,feature,release,master,hotfix,support`" )
class BranchOrderOption extends StringProperty {
}
