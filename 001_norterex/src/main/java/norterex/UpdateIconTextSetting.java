/*
 * Boolean toolbar property, true by default, that RepositoryActionBase reads once when its class
 * loads.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class UpdateIconTextSetting extends @QPropDescB (key = "toolbar.updateIconText",
		desc = "If `true`, depending on the repository state, some toolbar buttons may change their text.",
		def = true) BooleanProperty
{
}
