/*
 * Dialog for creating an Azure DevOps pull request. The constructor hands the base class fixed
 * dialog keys and texts, plus a settings key built from the repository. It adds no extra controls
 * and applies no changes of its own.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AzureCreatePullRequestDialog extends AbstractPullRequestDialog {
   public AzureCreatePullRequestDialog(@NotNull Set repositories, @NotNull CommitRef3 ref, @NotNull RepoRef repo, @Nullable String title, @NotNull UiState layout, @NotNull ShellScope context) {
      // Example settings key: owner "team" and display name "app" give "azure.team.app".
      super("sgAzurePullRequestCreate", "Create a Pull Request", "Send pull request to another repository or branch.", repositories, ref, null, repo, title, layout, "azure." + repo.getOwner2() + "." + repo.getDisplayName(), AzureDevOps.PROVIDER, "azure.createPullRequest", context);
   }

   @Override
   protected void layoutExtras(Composite top, GridBuilder stripe, MnemonicAssigner assigner, CheckerRegistry registry) {
   }

   @Override
   protected void applyChanges() {
   }
}
