/*
 * Declares the string setting that decides whether commits read for Log graph filtering are cached
 * in memory: auto, always or never, with auto as the default. It applies without restart and also
 * answers to an alternate key.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class CommitCacheModeProperty extends @QPropDescS(
  key = "log.graph.filter.commitCache",
  def = "auto",
  needsRestart = false,
  alternates = "log.graph.filterCommitCache",
  desc = "When filtering commits in the Log graph, it's usually necessary to read all commits from the repository. For most small " +
         "and medium-sized repositories, it's fine to cache these commits for subsequent filtering to perform much faster. For " +
         "large repositories, filtering these commits might require too much memory. By default, NorteRex will decide whether to " +
         "cache or not based on the repository size (`auto`). To force caching commits always, set to `always`, to never cache " +
         "commits set to `never`."
) StringProperty {
}
