package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Bisect action: enabled while there is an untested commit, and it marks the current commit as
 * good.
 */
class BisectGoodItem extends BaseCommitAction {
   BisectGoodItem(BranchNode3 context, ActionContext2 actionContext) {
      super(context, actionContext);
   }

   protected boolean appliesTo(BisectState context) {
      return context.isUntestedCommit(null);
   }

   protected void execute(Repository3 m, ActionContext2 actionContext) {
      BisectActions.markGood(null, m, actionContext);
   }

   @Override
   protected boolean isEnabled(@NotNull CommandAwareComponent source) {
      BranchNode3 context = (BranchNode3)source;
      return super.isApplicable(context);
   }

   @Override
   protected void perform(@NotNull Object context) {
      BranchNode3 typedContext = (BranchNode3)context;
      super.runOnCommit(typedContext);
   }
}
