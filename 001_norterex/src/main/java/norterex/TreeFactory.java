/*
 * Builds the parts a TreeController needs from one set of view settings: a file collector, a
 * children provider that hides directories by status, and a relative-directory column. The
 * collector clears a shared map and has the visibility resolver rebuild the file tree into it,
 * recursively when the settings are recursive. getLabel then reads per-repository directory labels
 * from that map, so labels reflect the last collection.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

public final class TreeFactory
{
   private final VisibilityResolver resolver;
   private final Map cache;
   private final ViewSettings pathCache;

   public static TreeFactory create(@NotNull final BooleanSupplier viewEnabledProvider)
   {
      final ViewSettings cache = new ViewSettings(SettingsSection.create());
      return new TreeFactory(cache, viewEnabledProvider);
   }

   private TreeFactory(final ViewSettings cache, final BooleanSupplier enabledProvider)
   {
      this.cache = new HashMap();
      this.pathCache = cache;
      this.resolver = new HistoryVisibilityFilter(this, cache, enabledProvider, cache);
   }

   public FileCollector getCollector()
   {
      return (model, files, paths) ->
      {
         // The map is cleared before the null check, so a collection with no root also drops all
         // earlier labels.
         cache.clear();
         if (model == null)
         {
            return null;
         }

         if (isEnabled())
         {
            return this.resolver.buildFileTree(new NodeFileSource(model), files, paths, true, this.cache);
         }
         return this.resolver.buildFileTree(new NodeFileSource(model), files, paths, false, this.cache);
      };
   }

   public EntryChildrenProvider getProvider()
   {
      return new FactoryChildrenProvider(this);
   }

   public void addLabel(@NotNull final ReadOnlyVcsNode entry, @NotNull final ValueSink text, @NotNull final ResetScope scope)
   {
      final String value = this.getLabel(entry, scope);
      if (value == null)
      {
         return;
      }
      // An empty label adds nothing; any other label is written with a trailing slash.
      if (value.length() > 0)
      {
         text.setValue(value + "/", com.miratra.norterex.R.INFO);
      }
   }

   public String getLabel(@NotNull final ReadOnlyVcsNode entry, @NotNull final ResetScope scope)
   {
      final Path model = entry.getRepository().getRootPath();

      final Map labels = (Map) this.cache.get(model);
      // When the repository root has no labels, for example before any collection, the fallback is
      // the entry's parent directory as a relative string.
      if (labels == null)
      {
         return entry.getPath().requireParent().toRelativeString();
      }
      final FsPath key = FileStatusColumn.getSideRevision(entry, scope);
      // May return null when no label exists for the entry's directory.
      return (String) labels.get(key.requireParent());
   }

   public TableModel createRelativeFilter(@NotNull final ResetScope scope)
   {
      return new CommitRowComparator(this, "Relative Directory", scope);
   }
   @NotNull
   public ViewSettings getPathCache()
   {
      return this.pathCache;
   }

   private boolean isExcluded(@NotNull final RootVcsNode model)
   {
      // True when the directory's status is included by the view settings; FactoryChildrenProvider
      // skips the directories for which it is false.
      return VisibilityResolver.isIncludedForScope(model.getKey2(), this.pathCache, true);
   }

   /**
    * @return whether the view settings are recursive
    */
   private boolean isEnabled()
   {
      return this.pathCache.isRecursive();
   }

   /**
    * Children of the directory tree, leaving out directories whose status the view settings hide.
    */
   private static final class FactoryChildrenProvider extends EntryChildrenProvider
   {
      private final TreeFactory factory;

      FactoryChildrenProvider(@NotNull final TreeFactory factory)
      {
         this.factory = factory;
      }

      @Override
      public List getChildren(final RepoNode parentElement)
      {
         final List children = new ArrayList();
         for (final RepoNode child : (List<RepoNode>) super.getChildren(parentElement))
         {
            // Only directory-model children can be dropped; all other children stay.
            if (child.getValue() instanceof RootVcsNode model && !this.factory.isExcluded(model))
            {
               continue;
            }
            children.add(child);
         }
         return children;
      }
   }
}
