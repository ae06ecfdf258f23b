/*
 * Declares the on-by-default boolean setting that ends a file's log at the commit that added the
 * file. Turning it off also reports older commits that touch a file with the same name. It applies
 * without restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class StopAtAdditionsProperty extends @QPropDescB(
  key = "log.file.stopAtAdditions",
  def = true,
  needsRestart = false,
  alternates = "log.stopAtAdditions",
  desc = "Set this system property to `false` to not stop logging a file once NorteRex has encountered an addition of the file. This " +
         "will make NorteRex report additional commits for which a file with the same name has been changed. Note however, that these " +
         "files are usually not related."
) BooleanProperty {
}
