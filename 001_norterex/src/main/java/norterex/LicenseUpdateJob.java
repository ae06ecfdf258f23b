/*
 * Base for license-updater notifications that keeps one current job per checker. show closes the
 * checker's previous job before recording itself as current and displaying.
 */
package norterex;

abstract class LicenseUpdateJob extends Notification2 {
	final LicenseUpdateChecker checker;

	protected LicenseUpdateJob(LicenseUpdateChecker checker, String shortDescription, Severity severity, NotificationHandler owner) {
		this.checker = checker;
		super("license-updater", null, shortDescription, severity, null, true, owner);
	}

	@Override
	public void show() {
		if (checker.currentJob != null) {
			checker.currentJob.close(false);
		}

		checker.currentJob = this;
		super.show();
	}
}
