package norterex;

import java.util.function.Consumer;

/**
 * Confirm handler of the main branch dialog: configures the chosen main branch in the background
 * and hands the resulting state to the consumer.
 */
class MainBranchConsumer extends OptionHandler2 {
  final ActionContext actionContext;
  final RepoContext context;
  final RefSnapshot refSnapshot;
  final FlowSuggestions suggestions;
  final MainBranchDialog dialog;
  final Consumer consumer;

  MainBranchConsumer(ActionContext actionContext, RepoContext context, RefSnapshot refSnapshot, FlowSuggestions suggestions, MainBranchDialog dialog, Consumer consumer) {
    this.actionContext = actionContext;
    this.context = context;
    this.refSnapshot = refSnapshot;
    this.suggestions = suggestions;
    this.dialog = dialog;
    this.consumer = consumer;
  }

  @Override
  protected void resetCache() {
    // The selection was read while the dialog closed; confirming without one is not possible.
    CommitRelation selected = Assertions.requireNotNull(dialog.selectedBranch);
    // configureState runs inside the status source callback. The consumer is called only from the
    // task that the callback returns, so it never sees a state that is still being configured.
    actionContext.getWorkspace().setStatusSource((factory, progress, flag, scope) -> {
      GitFlowState state = MainBranchDialog.configureState(context, refSnapshot, suggestions, selected, factory);
      return scope2 -> consumer.accept(state);
    });
  }
}
