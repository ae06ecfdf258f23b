/*
 * Menu action that opens the about dialog. create builds it and sets its text and description from
 * AboutTexts. execute passes the stored shell scope to the dialog opener's show. A null
 * constructor argument fails with IllegalArgumentException, which names the argument's index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AboutAction extends Action {
    private final AboutDialogOpener dialog;
    private final ShellScope conflictHandler;

    /**
     * Text and description are set only here, so an action built with the public constructor has
     * neither.
     */
    public static Action create(final AboutDialogOpener dialog, final ShellScope conflictHandler) {
        final Action a = new AboutAction(dialog, conflictHandler);
        a.setText(AboutTexts.aboutTitle());
        a.setDescription(AboutTexts.aboutDescription());
        return a;
    }

    public AboutAction(@NotNull final AboutDialogOpener dialog, @NotNull final ShellScope conflictHandler) {
        if (dialog == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        if (conflictHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        this.dialog = dialog;
        this.conflictHandler = conflictHandler;
    }

    @Override
    protected void execute() {
        this.dialog.show(this.conflictHandler);
    }
}
