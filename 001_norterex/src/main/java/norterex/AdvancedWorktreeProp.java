/*
 * Declares a boolean setting, true by default, described as enabling worktree operations in the
 * advanced mode.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedWorktreeProp extends @QPropDescB(key = "standard.actions.advanced.worktree", def = true, desc = "Set this option to `true` to activate Worktree-related operations in the advanced mode.") BooleanProperty {}
