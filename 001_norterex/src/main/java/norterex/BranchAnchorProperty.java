package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Read by LogCheckoutAction after each checkout; false anchors the reveal on HEAD instead of the
 * branch.
 */
class BranchAnchorProperty extends @QPropDescB(key = "log.checkout.forceSelectionOfBranchAnchor", def = false, needsRestart = false, desc = "By default, NorteRex will select the newly checked out branch in the *Branches* view. Set this option to `false` to prevent the selection (the branch will still be revealed in the graph).") BooleanProperty {
}
