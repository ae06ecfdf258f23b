/*
 * Declares the boolean property repositories.removeMissing with default false, entirely through
 * the annotation on its supertype.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class RemoveMissingRepositoriesProperty extends @QPropDescB(
		key = "repositories.removeMissing",
		def = false,
		desc = "Set to `true` to check for the existence of the known repositories on startup and remove them in case they can't be found."
) BooleanProperty {}
