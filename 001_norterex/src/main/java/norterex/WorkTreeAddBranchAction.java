/*
 * Menu action and static entry points that open the add-branch dialog for a repository.
 * startAddBranch gathers what the dialog needs from the repository: name rules, configured prefix,
 * remote names and start commit. It shows the dialog with an AddBranchTask, which schedules the
 * real operation once the dialog completes. The action is visible only for nodes that have a
 * repository, and it starts without a start point.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WorkTreeAddBranchAction extends AbstractRepositoryItem {
   /**
    * Shortcut that offers checkout, uses the action context as both the operation host and the
    * source of the shell, and applies the default checker.
    */
   public static void addBranch(@NotNull RepositoryInfo repo, @Nullable NamedRef2 startPoint,
                         ActionContext2 actionContext, ActionOptions actionConfig) {
      if (repo == null) {
         throwNullArgument(0);
      }

      WorkTreeAddBranchAction.startAddBranch(
         repo, startPoint, true,
         actionContext,
         actionConfig.getHistoryProvider(),
         actionConfig, actionContext.getCommandContext(), BranchAddChecker.defaultChecker, actionContext.getShellScope());
   }

   public static void startAddBranch(@NotNull RepositoryInfo repo, @Nullable NamedRef2 startPoint, final boolean checkoutBranch,
                              final OperationHost callbacks,
                              final @Nullable GlobalStashSettingsProvider progressListener,
                              ActionOptions context, CommandContext executor, BranchAddChecker checker, ShellScope shellScope) {
      if (repo == null) {
         throwNullArgument(1);
      }

      BranchNameFilter branchModel = BranchNameFilter.fromRepository(repo);
      GitConfig config = Assertions.requireNotNull(repo.getTagInfo());
      RepoContext4 repoView = repo.getRefDatabase();
      // The start point is resolved to a commit id only to title the dialog; null keeps the HEAD
      // title.
      Sha1Digest branchToIgnore = startPoint != null ? repoView.lookupValue(startPoint) : null;
      // A missing prefix becomes "", so the field starts empty; with "feature/" the field starts
      // with "feature/" and the caret after it.
      String namePrefix = StringUtils.nullToEmpty(config.getValue(ConfigKey.NORTEREX_PREFIX_ADD_BRANCH));
      // Names are collected in a set, so duplicates collapse before checkRemotePrefix tests each
      // one.
      Set remoteNames = new HashSet<>();

      for (Remote remote : repo.getRefDatabase().getGraph().getRemotes()) {
         remoteNames.add(remote.getRemoteName());
      }

      // switching to the new branch is only offered for a valid repository in normal state
      boolean switchToBranch = checkoutBranch && repo.getValidity() == ValidityStatus.VALID && repo.getRepoState() == RepositoryState.NORMAL;
      AddBranchDialog dialog = new AddBranchDialog(
         branchModel,
         branchToIgnore,
         namePrefix,
         remoteNames,
         switchToBranch,
         checker,
         context.getPreferences(),
         shellScope);
      // The task keeps the dialog so it can read its result and checkout flag later.
      dialog.show(new AddBranchTask(
         dialog,
         context,
         executor,
         repo,
         startPoint,
         progressListener,
         callbacks,
         shellScope));
   }

   /**
    * initialize runs only after all three arguments pass their null checks.
    */
   public WorkTreeAddBranchAction(@NotNull BranchNode3 uiElement, @NotNull ActionContext2 actionContext, @NotNull ActionOptions actionConfig) {
      super(uiElement, actionContext, actionConfig);
      if (uiElement == null) {
         throwNullArgument(2);
      }

      if (actionContext == null) {
         throwNullArgument(3);
      }

      if (actionConfig == null) {
         throwNullArgument(4);
      }
      initialize();
   }

   /**
    * Visible only for nodes that belong to a repository.
    */
   @Override
   protected boolean isVisible(@NotNull Object model) {
      final BranchNode3 node = (BranchNode3) model;
      if (node == null) {
         throwNullArgument(5);
      }

      return node.getScopedRepo() != null;
   }

   @Override
   protected boolean isEnabled(@NotNull CommandAwareComponent model) {
      final BranchNode3 uiElement = (BranchNode3) model;
      if (uiElement == null) {
         throwNullArgument(6);
      }

      // Outside the branches view it is always enabled; there, only on the Local Branches group row.
      return uiElement.isBranches() ? uiElement.getBranchNode().isBranchGroup() : true;
   }

   /**
    * Stops quietly if checkNotEmptyAndValid refuses, giving it the shell for any message.
    * Otherwise it adds a branch with no start point, which titles the dialog as starting at HEAD.
    */
   @Override
   protected void perform(@NotNull Object model) {
      final BranchNode3 component = (BranchNode3) model;
      if (component == null) {
         throwNullArgument(7);
      }

      ScopedRepo repo = Assertions.requireNotNull(component.getScopedRepo());
      if (!RepositoryActionBase.checkNotEmptyAndValid(repo, BranchDialogTexts.addBranchTitle(), context.getShellScope())) {
         return;
      }

      this.addBranch(repo, null, context, options);
   }

   /**
    * Throws IllegalArgumentException with a parameter number in the message.
    */
   private static void throwNullArgument(int argIndex) {
      Object[] args = new Object[]{"0"};
      switch (argIndex) {
         case 3:
            args[0] = "1";
            break;
         case 4:
            args[0] = "2";
      }

      String msg = String.format("Argument %s for @NotNull parameter must not be null", args);
      throw new IllegalArgumentException(msg);
   }
}
