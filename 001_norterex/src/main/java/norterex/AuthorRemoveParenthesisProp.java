/*
 * Declares the boolean property, default true with an alternate key, that AuthorColumn reads once
 * into removeParenthesis.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AuthorRemoveParenthesisProp extends @QPropDescB
(
	key = "log.graph.author.removeParenthesis",
	def = true,
	needsRestart = false,
	alternates = "log.graph.removeParenthesisFromAuthor",
	desc = "If set to `true` text in parenthesis is removed."
) BooleanProperty
{
}
