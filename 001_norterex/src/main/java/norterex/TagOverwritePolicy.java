/*
 * Decides for each existing tag whether to overwrite it: true, false, or null for no decision,
 * with three fixed lambda policies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TagOverwritePolicy {

  @Nullable
  Boolean shallOverwriteTag(@NotNull CommitRef3 oldTag);


  TagOverwritePolicy NO_OVERRIDE = oldTag -> null;
  TagOverwritePolicy ALWAYS_OVERWRITE = oldTag -> true;
  TagOverwritePolicy NEVER_OVERWRITE = oldTag -> false;

}
