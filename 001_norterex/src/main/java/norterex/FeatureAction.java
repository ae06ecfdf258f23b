/*
 * Base class for actions on the current feature branch. An action applies only when a current
 * branch exists and the flow state has the stage given at construction. performFor takes that
 * branch and hands FeatureMainBranchPage.confirmMainBranch a callback, which runs the subclass's
 * executeOnFeature with the CommitRelation it gets. Subclasses can call ensureSameRemote to
 * continue only when the pull and push remotes match.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FeatureAction extends StartFeatureAction {
  @NotNull
  private final String name;
  @NotNull
  private final FlowStage matcher;

  protected FeatureAction(@NotNull String name,
                          @NotNull FlowStage matcher,
                          MenuItemNamer help,
                          @NotNull RevisionViewModel viewModel) {
    super(help, viewModel);
    this.name = name;
    this.matcher = matcher;
  }

  @Override
  protected final boolean matches(@NotNull GitFlowState state,
                                  @NotNull RepositoryInfo r,
                                  @NotNull RepoContext context) {
    // Both checks are needed because performFor asserts that the current branch is non-null, and
    // it relies on this method having rejected states without one.
    return state.getCurrentBranch() != null && state.hasStage(matcher);
  }

  @Override
  protected void performFor(@NotNull GitFlowState state,
                            @NotNull RepoContext context,
                            @NotNull ActionContext actionContext) {
    // The branch is read once here and captured by the callback, so executeOnFeature gets this
    // branch even if the callback runs later.
    CommitRef3 feature = Assertions.assertNotNull(state.getCurrentBranch());
    FeatureMainBranchPage.confirmMainBranch(name, state, context.getRepository(), actionContext, getErrorHandler(),
                                                (Consumer<CommitRelation>)target -> executeOnFeature(feature, target, context, actionContext)
    );
  }

  protected abstract void executeOnFeature(@NotNull CommitRef3 feature,
                                           @NotNull CommitRelation target,
                                           @NotNull RepoContext context,
                                           @NotNull ActionContext actionContext);

  protected final void ensureSameRemote(@Nullable RemoteResolver remote, @NotNull Consumer consumer) {
    // Without a resolver there is no remote to compare, so the consumer runs with null instead of
    // stopping the action.
    if (remote == null) {
      consumer.accept(null);
      return;
    }

    Remote primary = remote.getPrimaryRemote();

    // The names are compared ignoring case, so "Origin" and "origin" count as the same remote and
    // the primary remote is passed on.
    if (primary.getRemoteName().equalsIgnoreCase(remote.getSecondaryRemote().getRemoteName())) {
      consumer.accept(primary);
      return;
    }

    // In this branch the consumer is never called, so the action ends after the warning.
    MessageDialogs.showWarningLater("stdFeatureInPushRemoteProblem", name,
                                   "Can't proceed with 'pushDefault' being configured.",
                                   (name + " requires the same remote to Pull from and Push to."),
                                   false,
                                   getErrorHandler(),
                                   new ComponentKind[0]
    );
  }
}
