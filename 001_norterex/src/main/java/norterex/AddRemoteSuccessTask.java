/*
 * Passed to the no-remote dialog's show call as its follow-up; when resetCache runs, it hands the
 * repository to the push-target service, whose callback queues a notice that a remote is
 * connected, using the scope the callback supplies.
 */
package norterex;

class AddRemoteSuccessTask extends OptionHandler2 {
    final PushTargetService remoteHelper;
    final RepositoryInfo repository;

    AddRemoteSuccessTask(NoRemotePushTask owner, PushTargetService remoteHelper, RepositoryInfo repository) {
        this.remoteHelper = remoteHelper;
        this.repository = repository;
    }

    @Override
    protected void resetCache() {
        this.remoteHelper.pushWithCallback(this.repository, scope -> MessageDialogs.showWarningLater("stdPushNoRemoteSuccess", "Push", "Remote has been added now.",
                "The repository has been connected to a remote. You may now Pull for incoming commits and finally Push your changes.",
                false, scope));
    }
}
