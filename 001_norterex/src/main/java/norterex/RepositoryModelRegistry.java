/*
 * Keeps the registered repository tree models, which one is active, and a cache of per-root data,
 * and serves that data through the store interfaces it implements. Reads and writes of the model
 * list, the active model and the path cache are done under lock, while registration,
 * unregistration and refresh handling are checked to run on the SWT thread and make watcher and
 * view calls after the lock is released. Changes collect in pendingModels, pendingChanges and the
 * changed flag until flushTask, a PendingChangesTask, drains them under the same lock.
 * registerModel attaches modelListener and registers the model's path with the watcher, and
 * unregisterModel reverses both.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryModelRegistry implements SnapshotCache, RevisionCache, ResolutionStore, NetProvider, CopyableContext, FilterRegistry, ReviewStateStore {

   private static final Logger2 log = Log.getLogger("norterex.log.model");
   /**
    * Guards models, activeModel, pathCache, changed and the two pending lists; PendingChangesTask
    * synchronizes on it when draining.
    */
   final Object lock = new Object();
   private final IdleTaskScheduler watcher;
   private final LogPanel updater;
   private final RootScheduler treeStore;
   @NotNull
   private final TaskQueue refreshQueue;
   private final List models = new ArrayList();
   private final RegistryListener modelListener;
   private final WorkingTreeIndexState repository;
   final ChangeNotifier listeners;
   final ThrottledJob flushTask;
   final ListSet pendingModels = new ListSet();
   final ListSet pendingChanges = new ListSet();
   final Set repoPaths = new HashSet();
   /**
    * Keyed by RepoPaths root path; entries are created on first write and never removed here.
    */
   final Map pathCache = new HashMap();
   /**
    * Set by isActiveModel and cleared by PendingChangesTask, which fires listeners when it was set
    * even if no changes are pending.
    */
   boolean changed;
   /**
    * handleRefreshRequest requires this to be non-null for root keys, and PendingChangesTask skips
    * tree updates while it is null.
    */
   @Nullable
   RepositoryTreeModel treeListener;
   @Nullable
   private ModelRegistry activeModel;


   @Nullable
   public static RefreshRunnable unwrapRefreshRunnable(Runnable runnable) {
      // Looks through up to three layers: the runnable itself, the task TaskQueue wraps, then the
      // task SerialTaskQueue holds; returns null when none of them is a RefreshRunnable.
      if(runnable instanceof RefreshRunnable) {
         return (RefreshRunnable)runnable;
      } else {
         Object task = TaskQueue.unwrapTask(runnable);
         if(task instanceof RefreshRunnable) {
            return (RefreshRunnable)task;
         } else {
            task = SerialTaskQueue.getTaskOf(runnable);
            return task instanceof RefreshRunnable? (RefreshRunnable)task : null;
         }
      }
   }

   public RepositoryModelRegistry(@NotNull WorkingTreeIndexState repository, @NotNull RefreshContext refreshContext, @NotNull IdleTaskScheduler watcher, @NotNull LogPanel updater, @NotNull RootScheduler treeStore, @NotNull TaskQueue refreshQueue) {
      this.repository = repository;
      this.watcher = watcher;
      this.updater = updater;
      this.treeStore = treeStore;
      this.refreshQueue = refreshQueue;
      this.modelListener = new DefaultRegistryListener(this, refreshContext, refreshQueue, treeStore, updater);
      this.listeners = new ChangeNotifier();
      // flushTask gets this registry as owner, 300 as delay and the updater as its disposal
      // condition.
      this.flushTask = new PendingChangesTask(this, 300, false, updater);
   }

   @Override
   @Nullable
   public RepositoryLog getNodeCache() {
      synchronized(this.lock) {
         // The active-model accessors resolve the active model's current holder under the lock and
         // return null when there is no active model or it has no holder.
         LogModel holder = this.activeModel != null?this.activeModel.getCurrentHolder():null;
         return holder != null?holder.getGraph():null;
      }
   }

   @Override
   @Nullable
   public RepositoryLog getNodeCacheFor(@NotNull RepoPaths treeData) {
      synchronized(this.lock) {
         // Looks up by the root path of treeData, so a holder of any registered model can answer,
         // not only the active one.
         LogModel holder = this.findRepoModel(treeData.getRootPath());
         return holder != null?holder.getGraph():null;
      }
   }

   @Override
   @Nullable
   public RootSetManager getRootSet() {
      synchronized(this.lock) {
         LogModel holder = this.activeModel != null?this.activeModel.getCurrentHolder():null;
         return holder != null?holder.getRootSetManager():null;
      }
   }

   @Override
   @Nullable
   public RefSelector getRefSelector() {
      synchronized(this.lock) {
         LogModel holder = this.activeModel != null?this.activeModel.getCurrentHolder():null;
         return holder != null?holder.getModel():null;
      }
   }

   @Override
   @NotNull
   public WorkingTreeIndexState getState() {
      return this.repository;
   }

   @Override
   public boolean isFullLog() {
      return true;
   }

   @Override
   @Nullable
   public BranchContent get(@NotNull RepoPaths treeData) {
      synchronized(this.lock) {
         // Reads call getEntry without create, so looking up a root that was never written adds no
         // entry.
         PathCacheEntry entry = this.getEntry(treeData, false);
         return entry != null?entry.data:null;
      }
   }

   @Override
   public void put(@NotNull RepoPaths treeData, @Nullable BranchContent content) {
      synchronized(this.lock) {
         // Content must be null or come from the same location as treeData; a null value is
         // stored, so the entry itself stays in the cache.
         Assertions.assertTrue(content == null || FilePath.isSameLocation(treeData, content.getSource()));
         PathCacheEntry entry = Assertions.requireNotNull(this.getEntry(treeData, true));
         entry.data = content;
      }
   }

   @Override
   @Nullable
   public RepositoryReviewState findState(@NotNull RepoPaths treeData) {
      synchronized(this.lock) {
         PathCacheEntry entry = this.getEntry(treeData, false);
         return entry != null?entry.details:null;
      }
   }

   @Override
   public void setState(@NotNull RepoPaths treeData, @Nullable RepositoryReviewState state) {
      synchronized(this.lock) {
         PathCacheEntry entry = Assertions.requireNotNull(this.getEntry(treeData, true));
         entry.details = state;
      }
   }

   @Override
   @Nullable
   public HostingDataCache findResolution(@NotNull RepoPaths treeData, @NotNull AbstractPullRequestProvider provider) {
      synchronized(this.lock) {
         PathCacheEntry entry = this.getEntry(treeData, false);
         // Resolutions are kept per provider in the entry's values map; an unknown provider yields
         // null just like a missing entry.
         return entry != null?(HostingDataCache)entry.values.get(provider):null;
      }
   }

   @Override
   public void setResolution(@NotNull RepoPaths treeData, @NotNull AbstractPullRequestProvider provider, @Nullable HostingDataCache resolution) {
      synchronized(this.lock) {
         Assertions.requireNotNull(this.getEntry(treeData, true)).values.put(provider, resolution);
      }
   }

   @Override
   @Nullable
   public CommitNet getCommitNet(@NotNull RepoPaths treeData) {
      // Runs without the outer synchronized block; findRepoModel takes the lock itself for the
      // model scan.
      LogModel holder = this.findRepoModel(treeData.getRootPath());
      return holder != null?holder.getGraph().getNodeCache():null;
   }

   @Override
   @Nullable
   public ViewSnapshot findRevision(@NotNull RepoPaths treeData) {
      synchronized(this.lock) {
         LogModel holder = this.findRepoModel(treeData.getRootPath());
         // Revisions are read and stored only when a repo model exists for the root and its root
         // directory is the same location as treeData; otherwise reads return null and
         // storeRevision drops the snapshot.
         if(holder != null && FilePath.isSameLocation(holder.getRootDir(), treeData)) {
            PathCacheEntry entry = this.getEntry(treeData, false);
            return entry != null?entry.stats:null;
         } else {
            return null;
         }
      }
   }

   @Override
   public void storeRevision(@NotNull RepoPaths treeData, @Nullable ViewSnapshot snapshot) {
      synchronized(this.lock) {
         LogModel holder = this.findRepoModel(treeData.getRootPath());
         if(holder != null && FilePath.isSameLocation(holder.getRootDir(), treeData)) {
            PathCacheEntry entry = Assertions.requireNotNull(this.getEntry(treeData, true));
            entry.stats = snapshot;
         }
      }
   }

   @Override
   @Nullable
   public RepositoryFilter getFilter(@NotNull RepoPaths treeData) {
      synchronized(this.lock) {
         PathCacheEntry entry = this.getEntry(treeData, false);
         return entry != null?entry.tags:null;
      }
   }

   @Override
   public void setFilter(@NotNull RepoPaths treeData, @Nullable RepositoryFilter filter) {
      synchronized(this.lock) {
         PathCacheEntry entry = Assertions.requireNotNull(this.getEntry(treeData, true));
         entry.tags = filter;
      }
   }

   public void setTreeListener(@Nullable RepositoryTreeModel treeListener) {
      // Only allowed on the SWT thread, as checked here.
      DisplayManager.checkSwtThread();
      this.treeListener = treeListener;
   }

   public List getModels() {
      synchronized(this.lock) {
         // Returns a copy taken under the lock, so callers can iterate while models are added or
         // removed.
         return new ArrayList(this.models);
      }
   }

   @Nullable
   public ModelRegistry findModel(Path path) {
      synchronized(this.lock) {
         Iterator iterator = this.models.iterator();

         ModelRegistry model;
         // Returns the first model, in registration order, for which relativizing path against the
         // model's path is non-null; null when none is.
         do {
            if(!iterator.hasNext()) {
               return null;
            }

            model = (ModelRegistry)iterator.next();
         } while(PathConverter.relativize(model.getPath(), path) == null);

         return model;
      }
   }

   @Nullable
   public LogModel findRepoModel(Path path) {
      synchronized(this.lock) {
         LogModel found = null;
         Iterator iterator = this.models.iterator();

         while(iterator.hasNext()) {
            ModelRegistry model = (ModelRegistry)iterator.next();
            if(PathConverter.relativize(model.getPath(), path) != null) {
               LogModel holder = model.findHolder(path);
               if(holder != null) {
                  // The first holder found wins; further matches are only logged, so registration
                  // order decides which holder an ambiguous path gets.
                  if(found != null) {
                     log.warn("Multiple repo models found for " + path);
                  } else {
                     found = holder;
                  }
               }
            }
         }

         return found;
      }
   }

   @Nullable
   public LogModel getActiveRepoModel() {
      synchronized(this.lock) {
         return this.activeModel != null?this.activeModel.getCurrentHolder():null;
      }
   }

   public boolean activateModel(@Nullable ModelRegistry model) {
      synchronized(this.lock) {
         // Activating the model that is already active, null included, changes nothing and returns
         // false.
         if(this.activeModel == model) {
            return false;
         }

         this.activeModel = model;
      }

      log.info("Activating repository " + (model != null?model.getPath():"<null>"));
      LogModel holder = model != null?model.getCurrentHolder():null;
      // isActiveModel also sets changed, so the forced run of flushTask fires listeners even with
      // no pending changes; a model without a current holder posts no run.
      if(holder != null && this.isActiveModel(holder)) {
         this.flushTask.postForceRun();
      }

      return true;
   }

   public void registerModel(@NotNull ModelRegistry model) {
      log.info("Registering model " + model.getPath());
      // Preconditions: the model is not registered yet, has no keys, and no registered model
      // shares its path; the path check is repeated inside the lock.
      Assertions.assertTrue(!this.models.contains(model));
      Assertions.assertTrue(model.getKeys().isEmpty());
      DisplayManager.checkSwtThread();
      synchronized(this.lock) {
         Iterator iterator = this.models.iterator();

         while(iterator.hasNext()) {
            ModelRegistry other = (ModelRegistry)iterator.next();
            Assertions.assertTrue(!other.getPath().equals(model.getPath()));
         }

         this.models.add(model);
         model.addListener(this.modelListener);
      }

      this.watcher.register(model.getPath(), this.updater);
   }

   public void unregisterModel(@NotNull ModelRegistry model) {
      log.info("Unregistering model " + model.getPath());
      DisplayManager.checkSwtThread();
      // An unknown model is not removed; any running or queued refresh for its current id and for
      // each holder's repository is cancelled instead. An empty key set is logged at debug,
      // anything else as a warning.
      if(!this.models.contains(model)) {
         if(model.getKeys().isEmpty()) {
            log.debug("Unregister not yet known tree model \'" + model.getPath() + "\'");
         } else {
            log.warn("Trying to unregister unknown (or not yet known?) tree model \'" + model.getPath() + "\'");
         }

         cancelPendingRefreshes(model.getCurrent(), this.refreshQueue);
         Iterator iterator = model.getHolders().iterator();

         while(iterator.hasNext()) {
            LogModel holder = (LogModel)iterator.next();
            cancelPendingRefreshes(holder.getRepository(), this.refreshQueue);
         }

      } else {
         // The model is cleared before it leaves the list, and views are reset only when it was
         // the active model.
         model.clear();
         boolean wasActive;
         synchronized(this.lock) {
            this.models.remove(model);
            model.removeListener(this.modelListener);
            wasActive = model == this.activeModel;
         }

         this.watcher.unregister(model.getPath(), this.updater);
         if(wasActive) {
            this.updater.resetViews();
         }

      }
   }

   public void refreshAll() {
      DisplayManager.checkSwtThread();
      // Copies the models under the lock, then requests refreshes outside it, since
      // handleRefreshRequest takes the lock itself and may call into the tree listener.
      List snapshot = null;
      synchronized(this.lock) {
         snapshot = new ArrayList(this.models);
      }

      Iterator modelIterator = snapshot.iterator();

      while(modelIterator.hasNext()) {
         ModelRegistry model = (ModelRegistry)modelIterator.next();
         Iterator holderIterator = model.getHolders().iterator();

         while(holderIterator.hasNext()) {
            LogModel holder = (LogModel)holderIterator.next();
            this.handleRefreshRequest(holder.getRepository());
         }
      }

      // After every holder has been asked to refresh, all scheduled tree work is dropped and the
      // views are reset once.
      this.treeStore.unscheduleAll();
      this.updater.resetViews();
   }

   public void handleRefreshRequest(@NotNull ModelId modelId) {
      DisplayManager.checkSwtThread();
      ModelRegistry model = null;
      synchronized(this.lock) {
         model = this.findModel(modelId.getPath());
      }

      if(model == null) {
         return;
      } else {
         // For a root key, the first repository entry whose absolute path equals the model's path
         // is selected in the tree; treeListener must be set here or requireNotNull fails.
         if(modelId.getKey().isRoot()) {
            HashSet selection = new HashSet();
            Iterator iterator = (new ArrayList(Assertions.requireNotNull(this.treeListener).getRepositories())).iterator();

            while(iterator.hasNext()) {
               RepositoryListEntry repo = (RepositoryListEntry)iterator.next();
               if(repo.getAbsolutePath().equals(model.getPath())) {
                  selection.add(repo);
                  break;
               }
            }

            if(selection.size() > 0) {
               this.treeListener.selectRepositories(selection);
            }
         }

         // Views are reset when removing the matching entry leaves the active model without a
         // current holder.
         model.removeMatching(modelId);
         boolean activeWithoutHolder;
         synchronized(this.lock) {
            activeWithoutHolder = this.activeModel == model && this.activeModel.getCurrentHolder() == null;
         }

         if(activeWithoutHolder) {
            this.updater.resetViews();
         }

      }
   }

   public void addListener(ChangeListener2 listener) {
      DisplayManager.checkSwtThread();
      this.listeners.addListener(listener);
   }

   @Nullable
   private PathCacheEntry getEntry(@NotNull RepoPaths treeData, boolean create) {
      // Entries are keyed by root path, so every RepoPaths with the same root shares one entry.
      // Callers hold lock; with create set the result is never null, which their requireNotNull
      // calls rely on.
      Path rootPath = treeData.getRootPath();
      PathCacheEntry entry = (PathCacheEntry)this.pathCache.get(rootPath);
      if(entry == null) {
         if(!create) {
            return null;
         }

         entry = new PathCacheEntry();
         this.pathCache.put(rootPath, entry);
      }

      return entry;
   }

   // Marks the registry as changed when the given holder belongs to the active model.
   private boolean isActiveModel(@NotNull LogModel holder) {
      // Returns true exactly when it sets the flag; activateModel then forces a flush.
      synchronized(this.lock) {
         if(this.activeModel != null && this.activeModel.getCurrentHolder() == holder) {
            this.changed = true;
            return true;
         } else {
            return false;
         }
      }
   }

   // Cancels the running and the queued refresh tasks that target the given source path.
   private static void cancelPendingRefreshes(@NotNull ModelId modelId, @NotNull TaskQueue queue) {
      ArrayList tasks = new ArrayList();
      Runnable current = queue.getCurrent();
      if(current != null) {
         tasks.add(current);
      }

      tasks.addAll(queue.getPending());
      Path sourcePath = modelId.getSourcePath();
      Iterator iterator = tasks.iterator();

      while(iterator.hasNext()) {
         Runnable task = (Runnable)iterator.next();
         RefreshRunnable refresh = unwrapRefreshRunnable(task);
         // Paths are compared with Objects.equals, so a null source path matches refreshes whose
         // path is also null.
         if(refresh != null && Objects.equals(sourcePath, refresh.getPath())) {
            log.info("Cancelling current refresh runnable for " + sourcePath);
            refresh.cancel();
         }
      }

   }
}
