/*
 * Adapts NodeInfo nodes to the ToolTargetConverter contract: each getTarget* method casts its
 * Object argument to NodeInfo and delegates to the typed method of the same kind, so any other
 * argument type fails with a ClassCastException.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultToolTargetConverter implements ToolTargetConverter {
   @NotNull
   public String getName(@NotNull NodeInfo node) {
      String name = node.getDisplayName();
      // A node without a display name yields an empty string, keeping the non-null contract.
      return name != null ? name : "";
   }

   @NotNull
   public TaskContext getDescriptor(@NotNull NodeInfo node) {
      return new ChangedEvent(node.getRepository(), node.getPath());
   }

   @Nullable
   public Path getPath(@NotNull NodeInfo node) {
      // The node's repository root is returned, not the node's own path, which only goes into the
      // descriptor.
      return node.getRepository().getRootPath();
   }

   @Override
   @Nullable
   public Path getTargetPath(@NotNull Object target) {
      return this.getPath((NodeInfo)target);
   }

   @Override
   @NotNull
   public TaskContext getTargetDescriptor(@NotNull Object target) {
      return this.getDescriptor((NodeInfo)target);
   }

   @Override
   @NotNull
   public String getTargetName(@NotNull Object target) {
      return this.getName((NodeInfo)target);
   }
}
