/*
 * Context-menu action that copies the full hexadecimal commit id of the node it was created for to
 * the clipboard.
 */
package norterex;

class CopyNavigationCommitIdAction extends Action {

    final CommitGraphNode revision;

    CopyNavigationCommitIdAction (final NavigationPane host, final String label, final CommitGraphNode revision) {
        super (label);
        this.revision = revision;
    }

    @Override
    protected void execute() {
        DisplayManager.copyToClipboard (revision.getCommitId().toHexString());
    }

}
