package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Directory row of the tree table: the directory's model entry, its files and its subdirectory
 * rows by name.
 */
public final class TreeTableNode {
   private final FsPath path;
   private final String name;
   private final Map<String, TreeTableNode> children = new LinkedHashMap<>();
   @Nullable
   private RootVcsNode entry;
   private Collection files = Collections.emptyList();

   public TreeTableNode(@NotNull FsPath path, @NotNull String name) {
      this.path = path;
      this.name = name;
   }

   @NotNull
   public FsPath getPath() {
      return this.path;
   }

   @NotNull
   public String getName() {
      return this.name;
   }

   @Nullable
   public RootVcsNode getEntry() {
      return this.entry;
   }

   public void setEntry(@Nullable RootVcsNode entry) {
      this.entry = entry;
   }

   public void setFiles(@NotNull Collection files) {
      this.files = files;
   }

   @Nullable
   public TreeTableNode findChild(@NotNull String name) {
      return this.children.get(name);
   }

   @NotNull
   public TreeTableNode addChild(@NotNull FsPath path, @NotNull String name) {
      TreeTableNode child = new TreeTableNode(path, name);
      this.children.put(name, child);
      return child;
   }

   /**
    * Keeps only the given rows as children; rows not among them are dropped.
    */
   public void setChildren(@NotNull Set children) {
      this.children.values().retainAll(children);
   }
}
