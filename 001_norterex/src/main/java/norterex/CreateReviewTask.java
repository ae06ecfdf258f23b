/*
 * Menu action made by CreateReviewAction.createAction. When run, it asks the callbacks again
 * whether creation is possible and passes the upstream to isAllowed only if canCreate still holds,
 * otherwise null.
 */
package norterex;

class CreateReviewTask extends Action {
    final ReviewCallbacks callbacks;
    final RepositoryInfo repository;
    final CommitRef3 ref;
    final CommitRef3 upstream;

    CreateReviewTask(String title, ReviewCallbacks handler, RepositoryInfo repository, CommitRef3 ref, CommitRef3 upstream) {
        super(title);
        this.callbacks = handler;
        this.repository = repository;
        this.ref = ref;
        this.upstream = upstream;
    }

    @Override
    protected void execute() {
        this.callbacks.isAllowed(SourceSelection.fromProvider(this.repository), this.ref, this.callbacks.canCreate(this.repository, this.ref, this.upstream) ? this.upstream : null);
    }
}
