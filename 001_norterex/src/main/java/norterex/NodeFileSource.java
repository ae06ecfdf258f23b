package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the repositories tree seen as a source of files: a directory row gives its model entry
 * as key, its files as entries and its subdirectory rows as children; the other nodes have no key,
 * so their children are prefixed by the name of the repository they link to.
 */
final class NodeFileSource implements ChangeTreeNode
{
   private final RepoNode node;

   NodeFileSource(@NotNull final RepoNode node)
   {
      this.node = node;
   }

   @Override
   @Nullable
   public RepoPaths getFile()
   {
      final RootVcsNode entry = getKey();
      return entry != null ? entry.getRepository() : null;
   }

   @Override
   @Nullable
   public RootVcsNode getKey()
   {
      return this.node.getDirectory() != null ? this.node.getEntry() : null;
   }

   @Override
   @NotNull
   public List getEntries()
   {
      return this.node.getEntries();
   }

   @Override
   @NotNull
   public FsPath getPath()
   {
      final FsPath directory = this.node.getDirectory();
      return directory != null ? directory : FsPath.ROOT;
   }

   @Override
   @NotNull
   public List getChildren()
   {
      final List children = new ArrayList();
      for (final RepoNode child : (List<RepoNode>) this.node.getChildren())
      {
         children.add(new NodeFileSource(child));
      }
      return children;
   }

   /**
    * The repository of a repository node; for a repository's root directory row, the repository
    * above it.
    */
   @Override
   @Nullable
   public RepositoryListEntry getLinkInfo()
   {
      final RepoNode parent = this.node.getParent();
      if (this.node.getDirectory() != null && parent != null && parent.getDirectory() == null)
      {
         return parent.getRepository();
      }
      return this.node.getRepository();
   }
}
