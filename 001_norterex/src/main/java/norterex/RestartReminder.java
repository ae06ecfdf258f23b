package norterex;

class RestartReminder implements Runnable {

    final AppRestarter restarter;

    RestartReminder(AppRestarter restarter) {
        this.restarter = restarter;
    }

    @Override
    public void run() {
        // Skips the dialog while a restart or another reminder is already in progress.
        if (restarter.restarting)
            return;

        restarter.restarting = true;
        final OptionDialog dialog = new OptionDialog(
            OptionDialog.DEFAULT_SEVERITY,
            "scApplicationStarterRestart",
            "Restart",
            GitUser.getAuthorEmail() + " requires a restart.",
            restarter.restartReason,
            restarter.isEnabled() ? "Restart" : "Exit",
            "Remind Later",
            false,
            DisplayManager.getPlatformHelper().getActiveShell()
        );
        dialog.open();
        // The callback is set after open(), so it handles the user's choice once the dialog
        // returns.
        dialog.setCallback(new RestartReminderDialog(this));
    }
}
