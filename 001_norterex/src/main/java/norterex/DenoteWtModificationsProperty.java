/*
 * Boolean setting, off by default and applied without a restart, that decides whether tab labels
 * in the Standard window tab bar mark repositories with working-tree modifications.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class DenoteWtModificationsProperty extends @QPropDescB(
	key = "standard.tabBar.denoteWtModifications",
	def = false,
	needsRestart = false,
	desc = "Set this option to `true` to denote working tree modifications in the Standard window tab bar. This will only work for repositories which have already been refreshed/loaded (which is usually not the case after restarting NorteRex).") BooleanProperty {
}
