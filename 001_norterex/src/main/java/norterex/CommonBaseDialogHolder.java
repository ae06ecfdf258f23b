/*
 * Opens at most one common-base conflict dialog per holder and reuses it until it is disposed. A
 * newly opened dialog is filled with the stored merge sides and revisions. closeDialog closes the
 * dialog only if it is still open.
 */
package norterex;

class CommonBaseDialogHolder extends Action {

    private final String title;
    private final String leftRevision;
    private final String rightRevision;
    private final MergeSidesInfo mergeSource;
    private final ConflictSolverSettings listener;

    private ConflictSolverDialog dialog;
    final FileCompareManager owner;

    protected CommonBaseDialogHolder (FileCompareManager owner, String title, String leftRevision, String rightRevision, MergeSidesInfo mergeSource, ConflictSolverSettings listener) {
        super();
        this.owner = owner;
        this.title = title;
        this.leftRevision = leftRevision;
        this.rightRevision = rightRevision;
        this.mergeSource = mergeSource;
        this.listener = listener;
    }

    @Override
    protected void execute () {
        // A null or disposed dialog means a new one must be built; otherwise the existing one is
        // brought forward and not refreshed, so update runs only right after open.
        if (dialog == null || dialog.isDisposed())
        {
            dialog = new ConflictSolverDialog(owner.parentWindow, title, true, null, listener, owner.dialogs, owner.uiSettings.getColumnLayout().getFirst());
            dialog.open();
        }
        else
        {
            dialog.activate();
            return;
        }
        dialog.update(mergeSource, leftRevision, rightRevision, "Common Base", null, null);
    }

    protected void closeDialog () {
        if (dialog != null && !dialog.isDisposed())
            dialog.close();
    }
}
