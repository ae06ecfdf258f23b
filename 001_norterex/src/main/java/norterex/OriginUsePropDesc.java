/*
 * Declares a boolean setting, on by default and applied without restart, that lets
 * RemoteResolver.pickRemote choose the origin remote among several candidates.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class OriginUsePropDesc extends @QPropDescB(
		key = "standard.remote.forMultipleRemotesUseOrigin",
		def = true,
		needsRestart = false,
		desc = "If the repository has multiple remotes, remote operations might fail (`false`)." +
				" If set to `true` the *origin* remote is tried to use as it would be a single-remote repository."
) BooleanProperty
{
}
