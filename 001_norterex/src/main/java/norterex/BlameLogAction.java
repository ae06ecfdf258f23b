/*
 * Menu action that reruns the host's log handler for a fixed checkout at that checkout's commit.
 * With showFile set it targets the checkout's path, otherwise the repository root. Results come
 * back through a dispatcher on its blame window.
 */
package norterex;

class BlameLogAction extends Action {

    final boolean showFile;
    final CheckoutParams repositoryLog;
    final BlameView4 view;

    BlameLogAction(BlameView4 blameFrame, final String title, boolean showFile, CheckoutParams logCheckout) {
        super(title);
        this.view = blameFrame;
        this.showFile = showFile;
        this.repositoryLog = logCheckout;
    }

    @Override
    protected void execute() {
        BlameRefresher.runBlame(showFile ? repositoryLog.getPath() : FsPath.ROOT, repositoryLog.getCommitId(), view.blameModel, view.host, new ComponentDispatcher(view, view.blameModel.getHost()));
    }
}
