package norterex;

import java.util.Collection;

/**
 * Confirm handler of the ignore dialog opened by the ignore command: writes the chosen pattern, or
 * one literal rule per file, into the chosen ignore file.
 */
class IgnoreEntriesConfirmHandler extends OptionHandler2 {
    final IgnoreCommand owner;
    final IgnoreDialog dialog;
    final Collection files;

    IgnoreEntriesConfirmHandler(IgnoreCommand owner, IgnoreDialog dialog, Collection files) {
        this.owner = owner;
        this.dialog = dialog;
        this.files = files;
    }

    @Override
    protected void resetCache() {
        final IgnoreLocation location = this.dialog.getIgnoreTarget();
        IgnoreCommand.addIgnoreItem(new IgnoreWriter(this.files, IgnoreCommand.buildPatternMap(this.dialog.getPattern(), location, this.files), location),
                this.owner.repositoryModel.getCommandContext());
    }
}
