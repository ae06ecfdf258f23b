package norterex;

/**
 * Menu entry that applies its stash through the owning action.
 */
class StashMenuItem extends Action {
    final StashApplyAction owner;
    final RefDescriptorItem stash;
    final RepositoryInfo repository;
    final ActionContext context;

    StashMenuItem(StashApplyAction owner, RefDescriptorItem stash, RepositoryInfo repository, ActionContext context) {
        super(stash.getName());
        this.owner = owner;
        this.stash = stash;
        this.repository = repository;
        this.context = context;
    }

    @Override
    protected void execute() {
        this.owner.applyStashEntry(this.stash, this.repository, this.context);
    }
}
