/*
 * Declares the on-by-default boolean setting that makes the File Log re-run from rename candidates
 * of its root commits to find more recent history. It applies without restart and also answers to
 * an alternate key.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IterateRenamesUpwardsProperty extends @QPropDescB(
  key = "log.file.iterateRenamesUpwards",
  def = true,
  needsRestart = false,
  alternates = "log.iterateRenamesUpwards",
  desc = "By default, NorteRex will detect rename candidates for File Log root commits and reiterate the Log with these rename " +
         "candidates to find more recent commits belonging to the file's history. Set this system property to `false` to skip this " +
         "reiteration."
) BooleanProperty {
}
