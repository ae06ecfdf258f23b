/*
 * RewriteCallback with the command id "Log" whose onRewritten ignores the paths and the new head;
 * the protected constructor limits creation to subclasses and this package.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogFeature implements RewriteCallback {

  protected LogFeature() {
  }

  @Override
  public String getCommandId() {
    return "Log";
  }

  @Override
  public void onRewritten(@NotNull RepoPaths paths, @Nullable Sha1Digest headId) {
  }
}
