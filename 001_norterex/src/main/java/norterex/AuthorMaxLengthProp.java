/*
 * Declares the integer property, minimum 10 and default 30, that AuthorColumn reads once into its
 * static maxLength.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class AuthorMaxLengthProp extends @QPropDescI
(
	key = "log.graph.author.maxLength",
	min = 10,
	def = 30,
	needsRestart = false,
	desc =
		"Configures after what length an author should be considered too long. See also option \"log.graph.author.truncateLength\"."
) IntegerProperty
{
}
