/*
 * Declares a boolean setting, true by default and applied without restart, that decides whether a
 * drag-and-drop Move Commit shows a confirmation popup first.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class MoveCommitConfirmationOption extends @QPropDescB(
    key = "log.graph.dragAndDrop.moveCommitNeedsConfirmation",
    def = true,
    needsRestart = false,
    alternates = "log.dragAndDrop.moveCommitNeedsConfirmation",
    desc = "This option defines whether the Move Commit command triggered by drag-and-drop directly can be applied (`false`) or shows a confirmation popup (`true`)."
) BooleanProperty {
}
