package norterex;

import com.miratra.norterex.Icons;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Action that starts a feature branch. It is offered where the selected node allows it and opens a
 * FeatureBranchNameDialog whose parent is the develop ref.
 */
public final class FlowStartFeatureAction
    extends BranchFlowAction
{
  public FlowStartFeatureAction(ActionContext2 context, ActionOptions options, boolean addSeparator)
  {
    super(context, options, true, addSeparator);
  }

  @Override
  protected boolean isEligible(BranchesViewSelection node)
  {
    return node.canStartFeature();
  }

  @Override
  protected Pair computeNames(@NotNull Repository4 repo, @NotNull GitFlowConfig config)
  {
    // Supplies the existing feature names, which the dialog uses to check the new name; a feature
    // has no suggested name.
    return new Pair(FlowOperations.listFeatureNames(repo, config), "");
  }

  @Override
  protected BranchNameDialog createFlowDialog(Set branchNames, ObjectHolder messageStore, String startPoint, List remoteNames, GitFlowConfig flowConfig, GitConfig gitConfig, boolean preferRebase, WindowPlacementProvider windowSizeRegistry, ShellScope scope)
  {
    // The configured start-feature prefix, or an empty string when unset, is passed as the name
    // prefix. The flow config's feature prefix fills the first constructor argument.
    final String branchPrefix = StringUtils.nullToEmpty(gitConfig.getValue(ConfigKey.NORTEREX_PREFIX_START_FEATURE));
    return new FeatureBranchNameDialog(this, flowConfig.getFeaturePrefix(), branchNames, messageStore, flowConfig.getDevelopRef(), remoteNames, startPoint, branchPrefix, "Feature", "feature", "sgFlowFeatureStart", "Enter the name of the new feature branch. This operation will fork a new branch from the '" + (flowConfig.getDevelopBranch()) + "' branch.", Icons.getFeatureStartImage(), windowSizeRegistry, scope);
  }

  @Override
  protected String refreshView()
  {
    return "Start Feature";
  }
}
