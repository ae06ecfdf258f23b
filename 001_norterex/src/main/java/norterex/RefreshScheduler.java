package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class RefreshScheduler implements RegistryChangeListener
{
   private final Registry registry;
   private final RepositoryLocator source;
   private final DelayedUpdateTask refresher;

   /**
    * Creates a refresh scheduler, registers it with the registry and unregisters it
    * when the control of the tree is disposed.
    */
   public static void install(@NotNull final TrackingRepoTreePanel model,
                              @NotNull final Registry registry,
                              @NotNull final RepositoryLocator source)
   {
      final RefreshScheduler scheduler = new RefreshScheduler(model, registry, source);

      // The listener stays registered until the tree control is disposed; the dispose hook is its
      // only removal.
      registry.addListener(scheduler);
      model.getControl().addDisposeListener(disposeEvent -> registry.removeListener(scheduler));
   }

   private RefreshScheduler(@NotNull final TrackingRepoTreePanel model,
                            @NotNull final Registry registry,
                            @NotNull final RepositoryLocator source)
   {
      this.registry = registry;
      this.source = source;
      // Tree updates run 50 ms after the last restart and are tied to the tree control.
      this.refresher = new DelayedRefresh(this, 50, true,
                                     model.getControl(), model);
   }

   @Override
   public void changed()
   {
      // Restart on every change and cancel when nothing is reported, so a burst of registry events
      // yields one delayed tree update, and a pending one is dropped once no repository is
      // reported.
      if (this.hasChangedFiles())
      {
         this.refresher.restart();
      }
      else
      {
         this.refresher.cancel();
      }
   }

   /**
    * Checks the directories of the repositories against the registry.
    *
    * @return true if the registry reports any of them, otherwise false
    */
   private boolean hasChangedFiles()
   {
      boolean hasChangedFiles = false;
      // Every repository is checked without stopping early; the result is true if at least one
      // directory is reported by isExcluded.
      for (final RepositoryListEntry repositoryModel : (Set<RepositoryListEntry>) this.source.getRepositories())
      {
         hasChangedFiles |= this.registry.isExcluded(repositoryModel.getAbsolutePath());
      }
      return hasChangedFiles;
   }


}
