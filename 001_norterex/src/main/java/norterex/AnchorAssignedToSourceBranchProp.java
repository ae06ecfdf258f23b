package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/*internal*/ class AnchorAssignedToSourceBranchProp
      extends @QPropDescB(key = "standard.pullRequest.anchorAssignedToSourceBranch", def = false, experimental = true, needsRestart = false, desc = "Set to `true` to display intra-repository pull requests assigned to the current user attached to the source instead of the target branch.") BooleanProperty
{
}
