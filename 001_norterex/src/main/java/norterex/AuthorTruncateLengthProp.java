/*
 * Declares the integer property, minimum 5 and default 10, that AuthorColumn reads once into
 * truncateLength, the length used for overlong authors.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class AuthorTruncateLengthProp extends @QPropDescI
(
	key = "log.graph.author.truncateLength",
	min = 5,
	def = 10,
	needsRestart = false,
	desc =
		"If an author is longer than \"log.graph.author.maxLength\" characters, it will be truncated to this length. It might be useful to set this value lower than \"log.graph.author.maxLength\"."
) IntegerProperty
{
}
