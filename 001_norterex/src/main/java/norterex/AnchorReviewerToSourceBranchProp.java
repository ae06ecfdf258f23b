package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/*internal*/
class AnchorReviewerToSourceBranchProp
      extends @QPropDescB(key = "standard.pullRequest.anchorReviewerToSourceBranch", def = false, experimental = true, needsRestart = false, desc = "Set to `true` to display intra-repository pull requests for which the current user is a reviewer attached to the source instead of the target branch.") BooleanProperty
{
}
