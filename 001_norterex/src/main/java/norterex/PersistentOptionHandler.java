/*
 * Wraps the caller's handler for OptionDialog.show. On resetCache it saves whether the dialog
 * should show next time, then delegates; getValueSynchronized passes straight through.
 */
package norterex;

class PersistentOptionHandler extends OptionHandler2 {
    final OptionStore store;
    final String key;
    final OptionDialog dialog;
    final OptionHandler2 delegate;

    PersistentOptionHandler(final OptionStore store, final String flagName, final OptionDialog warningDialog,
            final OptionHandler2 afterWarning) {
        this.store = store;
        this.key = flagName;
        this.dialog = warningDialog;
        this.delegate = afterWarning;
    }

    @Override
    protected void resetCache() {
        // A checked box stores false, so show skips the dialog from then on.
        this.store.setFlag(this.key, !this.dialog.isCheckBoxChecked());
        this.delegate.resetCache();
    }

    @Override
    protected void getValueSynchronized() {
        this.delegate.getValueSynchronized();
    }
}
