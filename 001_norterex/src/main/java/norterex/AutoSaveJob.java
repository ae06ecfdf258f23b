/*
 * Throttled job that, when it runs, reapplies text styling to the editor's text view and then
 * redraws the text.
 */
package norterex;

class AutoSaveJob extends ThrottledJob {
    final FileEditor editor;

    AutoSaveJob(FileEditor editor, int delayMillis, boolean runAgainOnBusy, DisposalCondition guard) {
        super(delayMillis, runAgainOnBusy, guard);
        this.editor = editor;
    }

    @Override
    protected void doRun() {
        this.editor.textView.applyTextStyle();
        this.editor.textView.redrawText();
    }
}
