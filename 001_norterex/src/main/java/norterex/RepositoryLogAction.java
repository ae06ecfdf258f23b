/*
 * Same as FileLogAction except that it targets the repository root rather than the file. It still
 * uses the checkout's commit and dispatches results through the view's blame window.
 */
package norterex;

class RepositoryLogAction extends Action {

    final CheckoutParams repositoryLog;
    final BlameHost host;
    final BlameFrameView view;

    RepositoryLogAction(BlameFrameView blameFrameView, final String title, CheckoutParams logCheckout, BlameHost app) {
        super(title);
        this.view = blameFrameView;
        this.repositoryLog = logCheckout;
        this.host = app;
    }

    @Override
    protected void execute() {
        BlameRefresher.runBlame(FsPath.ROOT, repositoryLog.getCommitId(), view.blameView.blameModel, host, new ComponentDispatcher(view.blameView, view.blameView.blameModel.getHost()));
    }
}
