/*
 * Checkable action that keeps the "eofEnforceLineEnding" preference and the editor in step. The
 * constructor loads the preference, defaulting to false, and each execution flips it, updates the
 * editor and stores it again.
 */
package norterex;

final class EofEnforceToggle extends Action {
    private final Preferences settings;
    private final FileEditor editor;

    public EofEnforceToggle(FileEditor editor, Preferences settings) {
        this.editor = editor;
        this.settings = settings;
        setSelectable(true);
        boolean enabled = settings.getBoolean("eofEnforceLineEnding", false);
        setSelected(enabled);
        editor.setEofEnforced(enabled);
    }

    @Override
    protected void execute() {
        boolean enabled = !isSelected();
        setSelected(enabled);
        editor.setEofEnforced(enabled);
        settings.putBoolean("eofEnforceLineEnding", enabled);
    }
}
