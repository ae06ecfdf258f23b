/*
 * Declares the boolean setting read by UnmodifiableCommits.canApply; it defaults to false and
 * takes effect without a restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class UnmodifiableCommitsProperty extends @QPropDescB (
  key = "history.disableOperationsForUnmodifiableCommits",
  desc = "Set this option to `true` to have inapplicable History-related operations showing up as disabled menu entries immediately, instead of"
    + " showing an info-dialog.",
  def = false,
  needsRestart = false) BooleanProperty
{
}
