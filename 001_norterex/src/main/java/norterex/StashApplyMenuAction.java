package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Menu item that applies one stash, named by its label, chosen explicitly from the stash list.
 */
final class StashApplyMenuAction extends Action {
	private final RepositoryStashApplyAction owner;
	private final StashEntry stash;
	private final RepositoryActionContext context;

	StashApplyMenuAction(final @NotNull RepositoryStashApplyAction owner, final @NotNull StashEntry stash, final @NotNull RepositoryActionContext context) {
		super(stash.getLabel());
		this.owner = owner;
		this.stash = stash;
		this.context = context;
	}

	@Override
	protected void execute() {
		// Picked from the list, so it does not count as the implicitly used latest stash.
		owner.applyStash(stash, false, Assertions.requireNotNull(context.getRepository()));
	}
}
