package norterex;

/**
 * Affirming the unresolved-conflicts warning stores the "don't warn again" choice and then closes
 * the window, asking about unsaved changes first.
 */
final class ConfirmCloseListener extends OptionHandler2{

    final ConflictSolverWindow window;
    final OptionStore store;
    final OptionDialog dialog;
    final FileCompareModel compare;
    /**
     * Passed through unchanged to closeWithPrompt.
     */
    final boolean restore;

    ConfirmCloseListener(
            ConflictSolverWindow window,
            OptionStore store,
            OptionDialog dialog,
            FileCompareModel compare,
            boolean restore ){
        this.window=window;
        this.store=store;
        this.dialog=dialog;
        this.compare=compare;
        this.restore=restore;
    }

    @Override
    protected void resetCache(){
        // A checked box means "don't warn again", so the stored flag is its negation.
        store.setFlag("conflictSolver.showConflictWarning",!dialog.isCheckBoxChecked());
        // The flag is stored before closing, so the choice is kept even if the close prompt is
        // then cancelled.
        window.closeWithPrompt(compare,true,restore);
    }
}
