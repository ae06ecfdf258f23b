/*
 * Experimental boolean setting, false by default, that decides whether GitHub repository queries
 * also include organization repositories. Changes need no restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IncludeOrganizationsProperty
		extends @QPropDescB(
				key = "github.userQuery.includeOrganizations",
				def = false,
				needsRestart = false,
				experimental = true,
				desc = "*For debugging only!* Set to `false` to drop `organizations` from the GitHub query, " +
						"which is e.g. used for the Clone wizard."
		) BooleanProperty {}
