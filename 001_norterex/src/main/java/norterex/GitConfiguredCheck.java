/*
 * Probes whether the Git executable has a path and reports a version, then switches to the UI
 * thread through DisplayManager.syncExec. There it either shows a warning that offers to open the
 * preferences, or passes the prepared client context to the consumer.
 * RepositoryOpener.checkGitThenRun submits it to an executor, so the probe runs off the UI thread.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.util.function.Consumer;

class GitConfiguredCheck implements Runnable {
    final String title;
    final ShellScope parentShell;
    final AppContext context;
    final Consumer<ClientContext> runnable;
    final ClientContext clientContextForRepository;
    final GitExecutable executable;

    GitConfiguredCheck(String title, ShellScope parentShell, AppContext context, Consumer<ClientContext> runnable, ClientContext clientContextForRepository, GitExecutable executable) {
        this.title = title;
        this.parentShell = parentShell;
        this.context = context;
        this.runnable = runnable;
        this.clientContextForRepository = clientContextForRepository;
        this.executable = executable;
    }

    @Override
    public void run() {
        // Computed before syncExec so the Git probe does not run inside the UI-thread block.
        final boolean configured = isGitConfigured();
        DisplayManager.syncExec(
                () -> {
                    if (!configured) {
                        // On this branch the consumer is never called.
                        OptionHandler2 onOk = new OpenPreferencesAction(this, context, parentShell);
                        OptionDialog promptDlg =
                                new OptionDialog(MessageDialog.warningType,
                                        "sgApplicationNoGitConfigured",
                                        title,
                                        "The Git command line executable is not or incorrectly configured.",
                                        "You need to configure it in the Preferences.",
                                        "Open Preferences", UiStrings.cancelLabel(), true, parentShell);
                        promptDlg.show(onOk);
                    } else {
                        runnable.accept(clientContextForRepository);
                    }
                }
        );
    }

    private boolean isGitConfigured() {
        // hasVersion is only queried when a path exists, and any GitException from either probe
        // counts as not configured.
        try {
            return executable.hasExecutablePath() && executable.hasVersion();
        } catch (GitException e) {
            //ignore
            return false;
        }
    }
}
