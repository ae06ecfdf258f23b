/*
 * Receives results per RepoPaths: onResult with a possibly null string, and onComplete.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeCallback {
   void onResult(@NotNull RepoPaths paths, @Nullable String result);

   void onComplete(@NotNull RepoPaths paths);
}
