/*
 * Boolean option, default false, that BranchRefSet reads once to make every ref count as included
 * for On Branches.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class ShowAllRefsOnBranchesOption extends com.miratra.core.prop.@QPropDescB(
   key = "log.details.showAllRefsForOnBranches",
   def = false,
   alternates = {"log.showAllRefsForOnBranches"},
   desc = "Set to `true` if you want to include all refs for the *On Branches* display in the Log\'s *Details* view."
) BooleanProperty {

}
