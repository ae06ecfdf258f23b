/*
 * Declares the boolean setting that controls whether the misspelled word at the caret is
 * underlined; it defaults to off and applies without a restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CheckWordAtCaretOption extends @QPropDescB(key = "spellchecker.checkWordAtCaret", def = false, needsRestart = false, desc = "If set to `true` the word at the caret is marked as wrong like any other word. If set to `false`, the word touched by the caret is never marked as wrong.") BooleanProperty {
}
