/*
 * Boolean setting, default false and applied without restart, that lets AddBranchHandler accept
 * names of existing branches.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AllowOverwriteOption extends @QPropDescB(
	key = "standard.addBranch.allowOverwrite",
	def = false,
	needsRestart = false,
	desc = "Set this option to `true` to allow Add Branch to overwrite existing branches (in the Standard window).") BooleanProperty {}
