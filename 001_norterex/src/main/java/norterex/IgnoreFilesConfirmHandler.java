package norterex;

import java.util.Collection;

/**
 * Confirm handler of the ignore dialog: writes the chosen pattern, or one literal rule per file,
 * into the chosen ignore file.
 */
class IgnoreFilesConfirmHandler extends OptionHandler2 {
    final IgnoreDialog dialog;
    final Collection files;
    final CommandContext commandContext;

    IgnoreFilesConfirmHandler(IgnoreDialog dialog, Collection files, CommandContext commandContext) {
        this.dialog = dialog;
        this.files = files;
        this.commandContext = commandContext;
    }

    @Override
    protected void resetCache() {
        final IgnoreLocation location = this.dialog.getIgnoreTarget();
        IgnoreCommand.addIgnoreItem(new IgnoreWriter(this.files, IgnoreCommand.buildPatternMap(this.dialog.getPattern(), location, this.files), location), this.commandContext);
    }
}
