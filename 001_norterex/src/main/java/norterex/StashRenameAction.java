/*
 * Renames a stash. The action is available in the branches view for nodes that can stash, and it
 * works on the node's first stash entry. Without such an entry it asks the user to pick a stash;
 * otherwise it checks that HEAD is valid and hands the stash's commit and current message to
 * StashActions.renameStash.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class StashRenameAction extends RepositoryActionBase {
	public StashRenameAction(@NotNull ActionContext2 context, @NotNull ActionOptions options) {
		super(context, options);
	}

	@Override
	public boolean isEnabledFor(@NotNull RepositoryActionContext context) {
		if (context.getRepositoryOrNull() == null) {
			return false;
		} else {
			// Enabled only when no directory and no file entries are selected, and operations are
			// available.
			return context.getSelection().size() == 0 && !context.getEntries().isNotEmpty() ? !context.isProcessingCommand() : false;
		}
	}

	@Override
	public boolean isAvailableFor(@NotNull RepositoryActionContext context) {
		return context.isBranches() ? context.getBranchNode().canStash() : false;
	}

	@Override
	public int getOrder(@NotNull RepositoryActionContext context) {
		// Returns 1 when the branch node has a stash entry and -1 when it has none.
		return context.getBranchNode().firstTagRef() != null ? 1 : -1;
	}

	@Override
	public void runFor(@NotNull RepositoryActionContext context) {
		StashEntry entry = context.getBranchNode().firstTagRef();
		if (entry == null) {
			context.showStashes("Select the stash to rename.");
		} else {
			RepositoryInfo repository = Assertions.requireNotNull(context.getRepository());
			ShellScope shellScope = this.repositoryModel.getShellScope();
			if (this.checkHeadValid(repository, StashTexts.renameLabel(), shellScope)) {
				// The existing message is passed on as the starting text for the rename.
				String message = entry.getMessage();
				StashActions.renameStash(
						entry.getCommitId(),
						repository,
						message,
						this.repositorySettings.getEditorPair().getFirst(),
						this.repositoryModel.getCommandContext(),
						shellScope);
			}
		}
	}
}
