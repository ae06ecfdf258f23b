/*
 * Opens a file viewer showing the file as it was in one annotate revision, using the revision's id
 * and file path under the repository's location. It dispatches through the owner window's shell
 * scope.
 */
package norterex;

class ShowFileAtRevisionAction extends Action {

    ShowFileAtRevisionAction(AnnotateWindow owner, String name, AnnotateRevision revision, TaskContext repo) {
        super(name);
        this.owner = owner;
        this.revision = revision;
        this.repo = repo;
    }

    @Override
    protected void execute() {
        FileViewer.show(this.revision.getId(), new ChangedEvent(this.repo.getLocation(), this.revision.getFilePath()), this.owner.context, new ComponentDispatcher(this.owner, this.owner.getShellScope()));
    }

    final AnnotateWindow owner;
    final AnnotateRevision revision;
    final TaskContext repo;
}
