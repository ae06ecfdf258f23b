/*
 * Declares the boolean property, default false, with an alternate key, for forcing the author name
 * to show when it differs from the committer.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AuthorForceShowProp extends @QPropDescB
(
	key = "log.graph.author.forceShowIfNotEqualCommitter",
	def = false,
	alternates = "log.graph.forceShowAuthorIfNotEqualCommitter",
	desc =
		"Set to `true` to force display of the author name if author and committer are different, regardless whether author is identical to the previous commit."
) BooleanProperty
{
}
