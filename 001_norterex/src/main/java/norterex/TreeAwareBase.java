package norterex;

import org.jetbrains.annotations.Nullable;

public abstract class TreeAwareBase
{
   final TreeController view;

   protected abstract void apply(final @Nullable ScopedRepo selectedModel, final boolean refresh);

   protected TreeAwareBase(final TreeController view)
   {
      this.view = view;
   }

   protected void attach(final StateNotifier notifier)
   {
      // The first refresh is deferred through the view, so apply first runs once the tree has been
      // set up.
      this.view.runLater(() -> this.refresh(false));

      notifier.addListener(new TreeAwareStateListener(this));
      // Focusing another repository or closing the focused one refreshes no model, but it lists
      // other files, so each update of the file list applies the focused repository too.
      this.view.setRunnable(() -> this.refresh(false));
   }

   /**
    * Passes null to apply when no node is current or the current node has no repository; apply
    * must accept null.
    */
   void refresh(final boolean b)
   {
      final RootVcsNode currentNode = this.view.getCurrentNode();
      if (currentNode == null)
      {
         this.apply(null, b);
         return;
      }

      final ScopedRepo repositoryModel = currentNode.getRepository();
      if (repositoryModel == null)
      {
         this.apply(null, b);
         return;
      }
      this.apply(repositoryModel, b);
   }
}
