/*
 * Handles the restart dialog's answer: any option first clears restarting. resetCache triggers the
 * restart through check, and getValueSynchronized re-arms the restart timer with the periodic
 * delay for a later reminder.
 */
package norterex;

class RestartReminderDialog extends OptionHandler2 {
    final RestartReminder reminder;

    RestartReminderDialog(RestartReminder reminder) {
        this.reminder = reminder;
    }

    @Override
    protected void resetCache() {
        reminder.restarter.check();
    }

    @Override
    protected void getValueSynchronized() {
        super.getValueSynchronized();
        reminder.restarter.restartTimer.setDelay(AppRestarter.PERIODIC_DELAY_MS);
        reminder.restarter.restartTimer.restart();
    }

    @Override
    public void handleOption(int id) {
        reminder.restarter.restarting = false;
        super.handleOption(id);
    }
}
