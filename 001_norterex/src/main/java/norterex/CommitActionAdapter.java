/*
 * Commit action that applies when the bisect state reports an untested commit and then calls
 * BisectActions.markBad, passing null as the first argument of both calls. isEnabled and perform
 * forward to the base class's isApplicable and runOnCommit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitActionAdapter extends BaseCommitAction {
   CommitActionAdapter(BranchNode3 context, ActionContext2 actionContext) {
      super(context, actionContext);
   }

   protected boolean appliesTo(BisectState context) {
      return context.isUntestedCommit(null);
   }

   protected void execute(RepositoryInfo m, ActionContext2 actionContext) {
      BisectActions.markBad(null, m, actionContext);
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
