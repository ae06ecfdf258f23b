/*
 * Declares the boolean setting, off by default and applied without restart, that CheckoutAction
 * checks before creating a temp branch automatically when it checks out a commit.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AutoCreateTempBranchProp extends @QPropDescB(key = "standard.checkout.commit.autoCreateTempBranch", def = false, needsRestart = false, experimental = true,
		desc = "Set this option to `true` to automatically create a temp-branch when invoking a Checkout on a commit. "
				+ "This requires `norterex.gui.prefixAddTempBranch` Git config to be present.") BooleanProperty {}
