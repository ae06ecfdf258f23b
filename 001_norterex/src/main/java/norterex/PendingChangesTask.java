/*
 * Publishes the changes queued on a RepositoryModelRegistry: it drains the owner's changed flag
 * and pending lists under the owner's lock, then, outside the lock, fires the change listeners and
 * updates the tree for each drained model.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PendingChangesTask extends ThrottledJob {

   final RepositoryModelRegistry owner;


   PendingChangesTask(RepositoryModelRegistry owner, int delay, boolean flag, DisposalCondition condition) {
      super(delay, flag, condition);
      this.owner = owner;
   }

   @Override
   protected void doRun() {
      boolean changed = false;
      List models = null;
      List changes = null;
      // Copying and clearing happen in one locked block, so anything queued afterwards waits for
      // the next run instead of being lost.
      synchronized(this.owner.lock) {
         changed = this.owner.changed;
         this.owner.changed = false;
         models = new ArrayList(this.owner.pendingModels);
         changes = new ArrayList(this.owner.pendingChanges);
         this.owner.pendingModels.clear();
         this.owner.pendingChanges.clear();
      }

      // Listeners also fire when only the flag was set and the change list is empty, as after
      // activateModel.
      if(changed || changes.size() > 0) {
         this.owner.listeners.fireChanged(changes);
      }

      // Without a tree listener, the drained models are dropped without a tree update.
      if(this.owner.treeListener != null) {
         Iterator iterator = models.iterator();

         while(iterator.hasNext()) {
            ModelRegistry model = (ModelRegistry)iterator.next();
            this.owner.treeListener.updateTree(model);
         }
      }

   }
}
