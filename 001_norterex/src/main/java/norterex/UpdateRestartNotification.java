/*
 * Notification shown by an update-download task, offering upgrade, restart or exit, plus an
 * optional changelog link. describe chooses its sentence and main button from the task's
 * applyAfterDownload flag and the console state. handleAction either runs InstallationUpdater
 * inside a progress dialog or calls console.check. snoozeTemporarily hides the notification and
 * schedules it to be shown again, but only if it is still the owner's current task.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class UpdateRestartNotification extends Notification2 {
	final UpdateDownloadCompleteTask owner;
	/**
	 * ready becomes false on each snooze and true when a timer shows the notification again. After
	 * two quick snoozes, the first timer shows it and the second sees ready true and returns.
	 */
	private boolean ready = true;

	UpdateRestartNotification(UpdateDownloadCompleteTask owner, String key, String title, String shortText, String content, Severity severity,
			Dispatcher dispatcher, boolean isClosable, NotificationHandler handler) {
		super(key, title, shortText, content, severity, dispatcher, isClosable, handler);
		this.owner = owner;
	}

	@Override
	public void describe(@NotNull ValueSink cellWriter, @NotNull ActionSink actionSink) {
		String productName = GitUser.getAuthorEmail();
		String productEditionName = productName + " " + owner.owner.versionInfo.getDescription2();
		if (owner.applyAfterDownload) {
			cellWriter.getLogger("Your " + productEditionName + " installation needs to be upgraded now.");
		} else {
			cellWriter.getLogger(productEditionName + " needs to be restarted now for the changes to take effect.");
		}

		if (owner.applyAfterDownload) {
			// All three buttons send the same "restart" id, and handleAction tells them apart by
			// applyAfterDownload.
			actionSink.addAction("Upgrade " + productName, "restart");
		} else if (owner.owner.console.isEnabled()) {
			actionSink.addAction("Restart " + productName, "restart");
		} else {
			actionSink.addAction("Exit " + productName, "restart");
		}

		// The changelog action and its separator are added only when the task has a url, which
		// matches the url check in handleAction.
		if (owner.url != null) {
			actionSink.addSeparator();
			actionSink.addAction("Show Changelog", "show-change-log");
		}
	}

	@Override
	public void handleAction(@NotNull String actionId) {
		if (actionId.equals("restart")) {
			if (owner.applyAfterDownload) {
				// The executor, root scope, build and file name are read into locals on this side,
				// before the dialog's worker lambda runs.
				final Executor executor = owner.owner.services.getExecutor();
				final ShellScope conflictHandler = DisplayManager.getPlatformHelper().getRootScope();
				final int build = owner.build;
				final String fileName = owner.fileName;
				ProgressDialog.show((monitor, initializationContextPartial) -> {
					final InstallationUpdater updater = new InstallationUpdater(executor);
					try {
						updater.performUpdate(BootloaderHelper.getInstallRoot(), build, fileName, monitor);
					} catch (UpdateCancelledException e) {
						AppInfo.getLogger().info(e.getMessage());
					} catch (DetailedIOException e) {
						AppInfo.getLogger().error(e.getMessage(), e);
						// On failure the worker returns a callback that shows an info dialog for
						// recoverable errors and an error dialog for the rest.
						return (isr) -> {
							if (e.isRecoverable()) {
								MessageDialogs.showInfoLater("scNotificationUpdateCheckHandlerUpdateInfo",
										InstallationUpdater.installationUpdateTitle,
										e.getMessage(),
										e.getDetails(), true, isr);
							} else {
								MessageDialogs.showErrorLater("scNotificationUpdateCheckHandlerUpdateFailure",
										InstallationUpdater.installationUpdateTitle,
										e.getMessage(),
										e.getDetails(), true, isr, new ComponentKind[0]);
							}
						};
					}
					// Both success and cancellation return null instead of a dialog callback.
					return null;
				}, executor,
						UpdateTexts.upgradeButton(), false, true, conflictHandler);
			} else {
				// Without applyAfterDownload, the restart or exit button only calls console.check.
				owner.owner.console.check();
			}
		} else if (owner.url != null && actionId.equals("show-change-log")) {
			BrowserLauncher.open(owner.url.toString());
		}
	}

	@Override
	public void snoozeTemporarily() {
		// hide for a while, then publish again if this is still the current update
		setVisible(false);
		ready = false;

		// The delay is 60000 ms when the debug menu is enabled and 3600000 ms otherwise.
		DisplayManager.timerExec((int) (DebugFlags.isDebugMenuEnabled() ? 60 * 1000L : 60 * 60 * 1000L), () -> {
			if (ready)
				return;
			// Stop if user moved on to a completely different update
			if (this != owner.owner.currentTask)
				return;
			ready = true;
			show();
		});
	}
}
