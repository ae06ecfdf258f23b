/*
 * An action that opens a proxy configuration page built from the author email, the params' proxy
 * settings and the held shell scope, and shows it with a no-op handler.
 */
package norterex;

class ReleaseNotesAction extends Action {
    final UpdateCheckParams checkParams;
    final ShellScope monitor;

    ReleaseNotesAction(UpdateCheckDialog dialog, String label, UpdateCheckParams checkParams, ShellScope monitor) {
        super(label);
        this.checkParams = checkParams;
        this.monitor = monitor;
    }

    @Override
    protected void execute() {
        ProxyConfigPage page = new ProxyConfigPage(GitUser.getAuthorEmail(), this.checkParams.getClientFactory(), this.monitor);
        page.show(OptionHandler.NO_OP);
    }
}
