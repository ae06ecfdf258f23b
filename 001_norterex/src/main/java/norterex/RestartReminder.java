/*
 * Opens the restart question dialog from the UI timer set by AppRestarter.tryRestart. The
 * restarting flag prevents a second dialog while one is pending or a restart runs. The confirm
 * label reads Restart or Exit depending on whether a launcher exists, and RestartReminderDialog
 * handles the answer.
 */
package norterex;

class RestartReminder implements Runnable {

    final AppRestarter restarter;

    RestartReminder(AppRestarter restarter) {
        this.restarter = restarter;
    }

    @Override
    public void run() {
        if (restarter.restarting)
            return;

        restarter.restarting = true;
        final OptionDialog dialog = new OptionDialog(
            OptionDialog.questionType,
            "scApplicationStarterRestart",
            "Restart",
            GitUser.getAuthorEmail() + " requires a restart.",
            restarter.restartReason,
            restarter.isEnabled() ? "Restart" : "Exit",
            "Remind Later",
            false,
            DisplayManager.getPlatformHelper().getRootScope()
        );
        // Shows the dialog; the callback handles the user's choice.
        dialog.setCallback(new RestartReminderDialog(this));
    }
}
