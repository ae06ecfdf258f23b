/*
 * Boolean preference, off by default and applied without a restart. When it is on,
 * ShowChangesAction4 shows the compare-choice dialog even if a compare mode is already preset.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
   key = "showChanges.askForIndexAndWtModifiedFiles",
   def = false,
   needsRestart = false,
   desc = "When invoking Show Changes on a index and working tree modified file, this option configures whether the user is asked what to compare (Head vs. Index, Index vs. Working Tree, Head vs. Working Tree)."
)
class AskForIndexOption extends BooleanProperty {
}
