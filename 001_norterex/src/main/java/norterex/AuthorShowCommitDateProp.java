/*
 * Declares the boolean property, default false, that AuthorColumn reads once to decide whether
 * author entries carry the commit date.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AuthorShowCommitDateProp extends @QPropDescB
(
	key = "log.graph.author.showCommitDate",
	def = false,
	alternates = "log.graph.displayCommitDateForAuthor",
	desc =
		"Set to `true` to display commit dates for author information (instead of the author dates) in the graph."
) BooleanProperty
{
}
