/*
 * Turns an opaque target object into its display name, a TaskContext descriptor and an optional
 * path.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ToolTargetConverter {
   @NotNull
   String getTargetName(@NotNull Object target);

   @NotNull
   TaskContext getTargetDescriptor(@NotNull Object target);

   @Nullable
   Path getTargetPath(@NotNull Object target);
}
