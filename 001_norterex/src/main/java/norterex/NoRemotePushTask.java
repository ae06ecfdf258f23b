/*
 * Error reporter for pushes. When no remote is configured, it falls back to the inherited handling
 * if it has no push-target service. Otherwise it offers an Add Remote dialog whose follow-up is an
 * AddRemoteSuccessTask.
 */
package norterex;

class NoRemotePushTask extends RemoteErrorReporter {
    final PushTargetService remoteHelper;
    final ShellScope context3;
    final RepositoryInfo repository;

    /**
     * scope goes to the base reporter and dialogScope is kept for the Add Remote dialog;
     * PushActions passes the same scope for both.
     */
    NoRemotePushTask(String title, ShellScope scope, PushTargetService remoteHelper, ShellScope dialogScope, RepositoryInfo repository) {
        super(title, scope);
        this.remoteHelper = remoteHelper;
        this.context3 = dialogScope;
        this.repository = repository;
    }

    @Override
    public void onNoRemote() {
        if (this.remoteHelper == null) {
            super.onNoRemote();
        } else {
            // Copies the fields into locals that the lambda captures for the dialog shown later
            // through DisplayManager.asyncExec.
            ShellScope scope = this.context3;
            PushTargetService helper = this.remoteHelper;
            RepositoryInfo repo = this.repository;
            DisplayManager.asyncExec(() -> new OptionDialog("stdPushNoRemote", "Push", "Can't push without a remote.",
                    "You need to connect this local repository with a remote repository using 'Add Remote' before being able to perform any remote operation.",
                    "Add Remote", false, scope).show(new AddRemoteSuccessTask(this, helper, repo)));
        }
    }
}
