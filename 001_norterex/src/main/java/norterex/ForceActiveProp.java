/*
 * Boolean property, off by default and also known under an alternate key, that BaseDialog consults
 * when deciding whether to force a newly opened dialog active.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ForceActiveProp extends @QPropDescB(key = "dialog.forceActive", def = false, alternates = "forceActive.dialog", desc = "Determines whether a modal dialog should be forced to get activated. "
		+ "On certain Linux systems this seems to be necessary, because otherwise it won't get activated automatically.") BooleanProperty {
}
