/*
 * Opens the revision-details dialog for one annotate revision. It passes the owner's line
 * selection, the repository location, the owner's task queue and a new environment provider tied
 * to the owner's shell scope.
 */
package norterex;

import java.util.List;

class ShowRevisionAction extends Action {

    ShowRevisionAction(AnnotateWindow owner, String name, LineSelection selection, AnnotateRevision revision, TaskContext repo, TaskQueue toolbar) {
        super(name);
        this.owner = owner;
        this.selection = selection;
        this.revision = revision;
        this.repo = repo;
        this.toolbar = toolbar;
    }

    @Override
    protected void execute() {
        // The selected lines are read when the action runs, not when it is created, so the dialog
        // gets the selection at that moment.
        List selectedLines = this.selection.getSelectedLines();
        RevisionDetailsDialog.show(this.revision, selectedLines, this.repo.getLocation(), this.owner.context.getDisplayContext().getDefaultFileName(), new ComponentDispatcher(this.owner, this.owner.getShellScope()), this.toolbar, new DelegatingEnvironmentProvider(this.owner.context.getEnvironmentFactory(), false, this.owner.getShellScope()), this.owner.context.getStatusSink());
    }

    final AnnotateWindow owner;
    final LineSelection selection;
    final AnnotateRevision revision;
    final TaskContext repo;
    final TaskQueue toolbar;
}
