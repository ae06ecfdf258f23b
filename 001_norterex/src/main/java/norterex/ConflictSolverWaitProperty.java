/*
 * Boolean setting, true by default and applied without restart, that decides whether an external
 * conflict solver process is awaited.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ConflictSolverWaitProperty extends @QPropDescB(key = "externalConflictSolver.waitForProcess", def = true, needsRestart = false, desc = "Set to `true` to wait for an external Conflict Solver process to return before continuing execution.") BooleanProperty {
}
