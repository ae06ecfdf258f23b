/*
 * Keeps a tree of repository directory nodes in step with each repository's model. Events seed a
 * per-repository nesting level, return a throttled action or sync at once. Each sync runs on the
 * display thread: it walks the directories from the stored level, rebuilds matching nodes, then
 * refreshes the tree and the callback view. While a busy section is open, syncs are queued per
 * repository and replayed when the outermost section closes.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

final class TreeTableSynchronizer implements RepositoryModelListener {
   private static final Logger2 log = Log.getLogger("norterex.model.tree-table-synchronizer");
   /**
    * Read once when the class initializes. It is compared with differences of
    * System.currentTimeMillis, so it acts as milliseconds.
    */
   private static final int uiUpdateDelay = new UiUpdateDelayOption().getValue();
   private final TreeController model;
   private final NodeActionListener listener;
   /**
    * Repositories whose sync was skipped while busy. Guarded by this object's monitor, which both
    * setBusy and queueIfBusy hold.
    */
   private final Set pendingRefs;
   /**
    * Last nesting level reached per repository. Its weak keys let an entry vanish once nothing
    * else refers to that repository, and every access locks this map.
    */
   private final WeakHashMap timestamps;
   private long lastUpdate;
   private StateTrackingView callback;
   private int busyDepth;

   public TreeTableSynchronizer(@NotNull TreeController model) {
      this.pendingRefs = new HashSet();
      this.timestamps = new WeakHashMap();
      this.model = model;
      this.listener = new TreeTableSelectionListener(this);
      model.addSelectionListener(this.listener);
   }

   @Override
   public void onStateChanged(@NotNull WorkTreeModel repository, boolean reset) {
      synchronized (this.timestamps) {
         // Seeds ROOT on a reset or on the first event for a repository, so the next sync walks
         // from the top; otherwise the stored level stays.
         if (reset || this.timestamps.get(repository) == null) {
            this.timestamps.put(repository, NestingLevel.ROOT);
         }
      }
   }

   @Override
   public Performer createAction(@NotNull WorkTreeModel repository, boolean reset) {
      // Throttles reset events: with a delay of 500 and lastUpdate 1000, an event at 1400 gets
      // null and one at 1600 gets an action. The very first event only records its time.
      if (!reset) {
         return null;
      } else {
         long now = System.currentTimeMillis();
         if (this.lastUpdate == 0L) {
            this.lastUpdate = now;
            return null;
         } else if (now < this.lastUpdate + uiUpdateDelay) {
            return null;
         } else {
            return visitor -> {
               this.updateNode(repository, visitor, reset);
               // The time is stamped after the sync ends, so the delay counts from the end of the
               // last sync, not from the event.
               this.lastUpdate = System.currentTimeMillis();
            };
         }
      }
   }

   @Override
   public void onStateReset(@NotNull WorkTreeModel repository, boolean reset) {
      this.updateNode(repository, repository.getVisitor(), reset);
   }

   public void unregister() {
      this.model.removeSelectionListener(this.listener);
   }

   public void setCallback(StateTrackingView callback) {
      this.callback = callback;
   }

   synchronized void setBusy(boolean busy) {
      if (busy) {
         Assertions.assertTrue(this.busyDepth < Integer.MAX_VALUE);
         this.busyDepth++;
      } else {
         Assertions.assertTrue(this.busyDepth > 0);
         this.busyDepth--;
         if (this.busyDepth == 0) {
            // Repositories skipped while busy are synchronized once the last busy section ends.
            HashSet pending = new HashSet(this.pendingRefs);
            this.pendingRefs.clear();
            DelayedTask.startDelayed(1L, () -> {
               Iterator iterator = pending.iterator();

               while (iterator.hasNext()) {
                  WorkTreeModel repository = (WorkTreeModel)iterator.next();
                  this.updateNode(repository, repository.getVisitor(), true);
               }
            });
         }
      }
   }

   private void updateNode(@NotNull WorkTreeModel repository, @NotNull Visitor visitor, boolean reset) {
      // Runs the node lookup and the walk synchronously on the display thread. False means the
      // repository was queued or has no tree node, and a null result also counts as not synced.
      Boolean synced = (Boolean) DisplayManager.syncCall(() -> {
         if (this.queueIfBusy(repository)) {
            return false;
         } else {
            RepoNode rootNode = this.model.findNode(repository);
            if (rootNode == null) {
               return false;
            } else {
               synchronized (this.timestamps) {
                  NestingLevel previous = (NestingLevel)this.timestamps.get(repository);
                  // Walks from ROOT on a reset and otherwise from the level stored last time. The
                  // level the visitor returns is kept for the next call.
                  NestingLevel current = this.synchronizeNode(rootNode, repository.getRepositoryDirectory(), visitor, reset ? NestingLevel.ROOT : previous);
                  this.timestamps.put(repository, current);
                  return true;
               }
            }
         }
      }, this.model);
      if (synced != null && synced) {
         DisplayManager.asyncExec(() -> {
            // Rebuilds the rows from the synchronized directories, which collects the files again.
            this.model.refreshTree();
            // callback is dereferenced without a null check, so setCallback must run before the
            // first successful sync.
            this.callback.refresh();
         }, this.model);
      }
   }

   private synchronized boolean queueIfBusy(@NotNull WorkTreeModel repository) {
      if (this.busyDepth > 0) {
         this.pendingRefs.add(repository);
         return true;
      }
      return false;
   }

   private NestingLevel synchronizeNode(@NotNull RepoNode rootNode, @NotNull Path directory, @NotNull Visitor visitor, NestingLevel since) {
      // Stack of tree nodes along the path to the directory currently visited.
      List nodes = new ArrayList();
      nodes.add(rootNode);
      IntCounter directoryCount = new IntCounter();
      NestingLevel result = visitor.visit(FsPath.ROOT, (dirEntry, files, subEntries, parentEntry) -> {
         directoryCount.increment();
         RepoNode last = (RepoNode)nodes.getLast();
         RepoNode node;
         // A null parent marks the repository root, which is visited while the stack holds only
         // the root node.
         if (parentEntry == null) {
            Assertions.assertTrue(nodes.size() == 1);
            node = last;
         } else if (last.getEntry() == parentEntry) {
            node = Assertions.requireNotNull(last.findChild(dirEntry.getPath2().getName()));
         } else {
            // If the parent is not on top, the walk has left deeper directories, so nodes are
            // popped until the parent is on top. The parent is matched by identity with the entry
            // stored at its own visit; for example, after root, a and a/b, visiting c pops b and
            // a.
            while (((RepoNode)nodes.getLast()).getEntry() != parentEntry) {
               nodes.removeLast();
            }

            node = Assertions.requireNotNull(((RepoNode)nodes.getLast()).findChild(dirEntry.getPath2().getName()));
         }

         node.setEntry(dirEntry);
         node.setFiles(files);
         HashSet children = new HashSet(subEntries.size());
         Iterator iterator = subEntries.iterator();

         while (iterator.hasNext()) {
            DirEntry subEntry = (DirEntry)iterator.next();
            FsPath path = subEntry.getPath2();
            RepoNode child = node.findChild(path.getName());
            if (child == null) {
               child = node.addChild(path, path.getName());
            }

            children.add(child);
         }

         node.setChildren(children);
         // Pushed so that this directory's subdirectories find it as their parent when they are
         // visited.
         nodes.add(node);
         return true;
      }, since);
      log.info("Model '" + directory + "' synchronized with UI (" + directoryCount.getValue() + " directories processed, timestamp=" + result + ")");
      return result;
   }
}
