package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base for bisect actions on the repository of a window model; subclasses say which bisect states
 * they accept and supply the command.
 */
abstract class BaseCommitAction extends ContextActionItem {
   @NotNull
   private final ActionContext2 actionContext;

   protected BaseCommitAction(@NotNull BranchNode3 node, @NotNull ActionContext2 actionContext) {
      super(node);
      this.actionContext = actionContext;
      initialize();
   }

   protected abstract boolean appliesTo(@NotNull BisectState state);

   protected abstract void execute(@NotNull RepositoryInfo repository, @NotNull ActionContext2 actionContext);

   /**
    * A null state means no bisect is running, and the action is then never applicable.
    */
   protected final boolean isApplicable(@NotNull BranchNode3 node) {
      final BisectState state = BisectActions.getBisectHeadRef(node.getRepositoryOrNull());
      return state != null && appliesTo(state);
   }

   protected final void runOnCommit(@NotNull BranchNode3 node) {
      execute(node.getRepository(), this.actionContext);
   }
}
