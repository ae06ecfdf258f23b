/*
 * Boolean setting, false by default; MergeCommand reads it once to add a short "Merge branch"
 * message when no message is given.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ShortCommitMessageProp extends @QPropDescB(
  key = "core.merge.shortCommitMessage",
  def = false,
  desc = "When merging, Git's verbose default messages are used. If you prefer shorter, easier readable messages (as default until NorteRex 5), set this value to `true`."
) BooleanProperty {
}
