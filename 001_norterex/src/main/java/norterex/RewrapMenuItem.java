/*
 * Context menu action that asks the model's completion guides to reformat the message; it is
 * offered only after initCompletion has run.
 */
package norterex;

class RewrapMenuItem
        extends
        Action {
    final CommitMessageModel editor;

    RewrapMenuItem(final CommitMessageModel editor,
                   final String text) {
        super(text);

        this.editor = editor;
    }

    @Override
    protected void execute() {
        editor.completionPopup.reformat();
    }
}
