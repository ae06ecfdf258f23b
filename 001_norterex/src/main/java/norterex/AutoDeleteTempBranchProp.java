/*
 * Declares the boolean setting, off by default, held in CheckoutAction.autoDeleteTempBranchProp;
 * its description ties it to the temp-branch prefix Git config.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AutoDeleteTempBranchProp extends @QPropDescB(key = "standard.checkout.commit.autoDeleteTempBranch", def = false, needsRestart = false, experimental = true,
		desc = "Set this option to `true` to automatically delete the current temp-branch when switching to a different branch. "
				+ "This requires `norterex.gui.prefixAddTempBranch` Git config to be present.") BooleanProperty {}
