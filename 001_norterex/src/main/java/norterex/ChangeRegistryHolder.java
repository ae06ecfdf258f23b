package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commit message of a working tree window, read from and written to its commit view.
 */
class ChangeRegistryHolder implements TextHolder {
	final WorkTreeFrame owner;

	ChangeRegistryHolder(WorkTreeFrame owner) {
		this.owner = owner;
	}

	@Override
	@NotNull
	public CommitMessage getText() {
		// The draft is read from the commit view on each call; nothing is cached in this holder.
		CommitMessage message = owner.commitView.getCommitDraft();
		return message;
	}

	@Override
	public void setText(@NotNull CommitMessage info, boolean replaceText) {
		owner.commitView.setCommitDraft(info, replaceText);
	}
}
