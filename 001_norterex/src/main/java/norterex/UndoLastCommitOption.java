/*
 * Declares the boolean property read by UndoLastCommitOperation. It defaults to false and needs no
 * restart, and when true, ensureCleanStrict is skipped.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@SuppressWarnings("unused")
class UndoLastCommitOption extends @QPropDescB(
        key = "standard.undoLastCommit.allowDirtyWt",
        desc = "If this option is set to `true` Cherry-Pick and Revert will be applicable even if the working tree is dirty.",
        def = false,
        needsRestart = false) BooleanProperty {
}
