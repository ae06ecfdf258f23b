package norterex;

/**
 * Watches one running process of its detector: once the process has produced no output for the
 * configured timeout, while no dialog of the process (such as a password prompt) is open, the
 * user is asked whether to kill it. Without a shell scope to ask in, the process is killed. Ends
 * when the detector is closed.
 */
final class ProcessWatcher implements Runnable {
	final HangingGitDetector owner;
	final String processDescription;
	final ProcessKiller process;

	ProcessWatcher(HangingGitDetector owner, String processDescription, ProcessKiller process) {
		this.owner = owner;
		this.processDescription = processDescription;
		this.process = process;
	}

	@Override
	public void run() {
		// The setting is in seconds and read once, so a change made while watching does not apply.
		long timeoutMillis = HangingGitDetector.enabledSetting.getValue() * 1000L;
		long lastActivity = System.currentTimeMillis();
		while (!owner.isClosed()) {
			ThreadUtils.sleepSeconds(1);

			long now = System.currentTimeMillis();
			// A set dirty flag or an open dialog of the process restarts the timeout.
			if (owner.consumeDirtyFlag() || (owner.listener != null && owner.listener.isBlocked())) {
				lastActivity = now;
				continue;
			}
			if (now - lastActivity < timeoutMillis) {
				continue;
			}

			// The next check waits for another full timeout.
			lastActivity = now;
			if (owner.context == null) {
				HangingGitDetector.log.info("killing hanging process " + processDescription);
				process.killProcess();
				return;
			}
			// The loop goes on while the dialog is open on the UI thread; the reset above spaces
			// the next question by a full timeout.
			DisplayManager.asyncExec(new KillDialogOpener(this));
		}
	}
}
