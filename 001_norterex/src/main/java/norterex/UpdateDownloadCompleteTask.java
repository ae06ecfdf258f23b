/*
 * Carries the outcome of a finished download to the notification side. run replaces the owner's
 * currentTask with an error notice or a success notice addressed to the owner's sink, then shows
 * it. A non-null failure, coming from the install-root writability check, selects the error
 * notice.
 */
package norterex;

import java.net.URL;

class UpdateDownloadCompleteTask implements Runnable {

    final DetailedIOException failure;

    final String version;

    final int build;

    final boolean applyAfterDownload;

    final URL url;

    final String fileName;
    final AbstractUpdateCheckHandler owner;

    UpdateDownloadCompleteTask(AbstractUpdateCheckHandler owner, DetailedIOException failure, String version, int build, boolean applyAfterDownload, URL url, String fileName) {
        this.owner = owner;
        this.failure = failure;
        this.version = version;
        this.build = build;
        this.applyAfterDownload = applyAfterDownload;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        // The error notice reads failure back through this task, so it is created only on this
        // branch, where failure is set.
        if (this.failure != null) {
            owner.currentTask = new UpdateUpgradeFailedNotice(this, "update-fetch-" + this.version, "success", "Can't upgrade to " + owner.describeVersion(this.version, this.build) + ".", Severity.ERROR, null, true, owner.notificationSink);
            owner.currentTask.show();
        } else {
            owner.currentTask = new UpdateRestartNotification(this, "updateCheckFetchVersionSuccess", "update-fetch-" + this.version, "success", "Successfully downloaded version " + owner.describeVersion(this.version, this.build) + ".", Severity.INFO, null, true, owner.notificationSink);
            owner.currentTask.show();
        }

    }
}
