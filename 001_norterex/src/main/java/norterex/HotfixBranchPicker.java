package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the user pick which hotfix branch at HEAD to finish when no branch is selected; with exactly
 * one candidate the finish dialog opens right away.
 */
final class HotfixBranchPicker {
	final HotfixPanel owner;
	final Collection repositories;
	final ActionContext2 context;

	HotfixBranchPicker(@NotNull HotfixPanel owner, @NotNull Collection repositories, @NotNull ActionContext2 context) {
		this.owner = owner;
		this.repositories = repositories;
		this.context = context;
	}

	void show() {
		final ShellScope scope = this.context.getShellScope();
		final RepositoryInfo repository = (RepositoryInfo) CollectionUtils.getSingleOrNull(this.repositories);
		final GitFlowConfig flowConfig = repository != null ? repository.getFlowConfig() : null;
		if (repository == null || flowConfig == null) {
			return;
		}

		final List hotfixes = new ArrayList();
		for (CommitRef3 branch : (List<CommitRef3>) repository.getBranches()) {
			if (branch.isBranch() && !branch.hasRemote() && flowConfig.isHotfix(branch)) {
				hotfixes.add(branch);
			}
		}

		if (hotfixes.isEmpty()) {
			MessageDialogs.showInfoLater("sgFlowHotfixFinishNoBranch", "Finish Hotfix", "There is no hotfix branch to finish.",
					"Check out the hotfix branch which should be finished.", false, scope);
		} else if (hotfixes.size() == 1) {
			final CommitRef3 branch = (CommitRef3) hotfixes.get(0);
			this.owner.openHotfixView(repository, branch, branch.getNameWithoutRemote());
		} else {
			final BranchSelectDialog dialog = new BranchSelectDialog((CommitRef3) hotfixes.get(0), hotfixes, "Finish Hotfix", "Select hotfix branch",
					"Select the hotfix branch which should be finished.", "Hotfix Branch", scope);
			dialog.show(new OptionHandler2() {
				@Override
				protected void resetCache() {
					final CommitRef3 branch = dialog.getSelectedBranch();
					HotfixBranchPicker.this.owner.openHotfixView(repository, branch, branch.getNameWithoutRemote());
				}
			});
		}
	}
}
