/*
 * On resetCache, runs the Runnable that FindActionController.activate left in the dialog's holder.
 */
package norterex;

class FindActionDialogTask extends OptionHandler2 {
    final FindActionDialog dialog;

    FindActionDialogTask(final FindActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void resetCache() {
        ((Runnable) this.dialog.store.getNonNullValue()).run();
    }
}
