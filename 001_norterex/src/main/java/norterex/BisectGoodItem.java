package norterex;

/**
 * Bisect action: enabled while there is an untested commit, as the "bad" action, and it marks the
 * current commit as good.
 */
class BisectGoodItem extends CommitActionAdapter {
   BisectGoodItem(BranchNode3 context, ActionContext2 actionContext) {
      super(context, actionContext);
   }

   @Override
   protected void execute(RepositoryInfo m, ActionContext2 actionContext) {
      BisectActions.markGood(null, m, actionContext);
   }
}
