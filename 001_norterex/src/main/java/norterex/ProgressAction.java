/*
 * Action whose execute only runs the owning menu's changeListener.
 */
package norterex;

class ProgressAction extends Action {
    final AiCommitMessageMenu owner;

    ProgressAction(final AiCommitMessageMenu owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.changeListener.run();
    }

}
