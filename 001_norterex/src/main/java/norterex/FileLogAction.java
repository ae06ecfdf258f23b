/*
 * Reruns the host's log handler on a fixed checkout's file path at its commit, dispatching results
 * through the blame window of the given BlameFrameView. It behaves like BlameLogAction with
 * showFile set.
 */
package norterex;

class FileLogAction extends Action {

    final CheckoutParams repositoryLog;
    final BlameHost host;
    final BlameFrameView view;

    FileLogAction(BlameFrameView blameFrameView, final String title, CheckoutParams logCheckout, BlameHost app) {
        super(title);
        this.view = blameFrameView;
        this.repositoryLog = logCheckout;
        this.host = app;
    }

    @Override
    protected void execute() {
        BlameRefresher.runBlame(repositoryLog.getPath(), repositoryLog.getCommitId(), view.blameView.blameModel, host, new ComponentDispatcher(view.blameView, view.blameView.blameModel.getHost()));
    }
}
