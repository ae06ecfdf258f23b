/*
 * Declares a boolean property, off by default and applied without a restart, that adds advanced
 * toggle-actions for modified files.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedToggleOption extends @QPropDescB(
		key = "standard.files.showAdvancedToggleActions",
		def = false,
		needsRestart = false,
		desc = "Set this option to `true` to include advanced toggle-actions for modified files."
) BooleanProperty {
}
