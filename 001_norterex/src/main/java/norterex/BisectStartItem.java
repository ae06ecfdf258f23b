package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Starts a bisect on the repository of a window model; enabled whenever the repository allows a
 * new one to begin. The start is confirmed in a dialog first.
 */
class BisectStartItem extends ContextActionItem {
   @NotNull
   private final ActionContext2 actionContext;

   BisectStartItem(@NotNull BranchNode3 node, @NotNull ActionContext2 actionContext) {
      super(node);
      this.actionContext = actionContext;
      initialize();
   }

   @Override
   protected boolean isEnabled(@NotNull CommandAwareComponent source) {
      // The cast expects the component to be a BranchNode3.
      BranchNode3 node = (BranchNode3)source;
      return BisectActions.isBisectInProgress(node.getRepositoryOrNull());
   }

   @Override
   protected void perform(@NotNull Object context) {
      BranchNode3 node = (BranchNode3)context;
      // Only asks for confirmation; the bisect starts once the dialog is confirmed.
      BisectActions.confirmStartBisect(node.getRepository(), this.actionContext);
   }
}
