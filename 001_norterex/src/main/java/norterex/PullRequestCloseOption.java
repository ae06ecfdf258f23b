/*
 * Declares a boolean property, off by default, that offers an unconditional close operation for
 * pull requests.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PullRequestCloseOption extends @QPropDescB(
		key = "standard.actions.pullRequests.close",
		def = false,
		desc = "Set this option to `true` to offer an unconditional 'Close' operation for pull requests."
) BooleanProperty {
}
