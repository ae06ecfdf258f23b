package norterex;

import java.util.Collection;
import java.util.Collections;

/**
 * Confirm handler for ignoring a directory: writes a rule for the directory, "/name/", into the
 * ignore file chosen in the dialog.
 */
class IgnoreDirectoryConfirmHandler extends OptionHandler2 {
    final IgnoreDirectoryConfirm dialog;
    final TaskContext directory;
    final String name;
    final CommandContext commandContext;

    IgnoreDirectoryConfirmHandler(IgnoreDirectoryConfirm dialog, TaskContext directory, String name, CommandContext commandContext) {
        this.dialog = dialog;
        this.directory = directory;
        this.name = name;
        this.commandContext = commandContext;
    }

    @Override
    protected void resetCache() {
        final IgnoreLocation location = this.dialog.getLocation();
        final IgnoreRule rule;
        try {
            // Rooted at the directory's parent and marked as directory by the trailing slash.
            rule = IgnoreRule.fromPattern("/" + IgnoreRule.escapePattern(this.name) + "/");
        } catch (GitException ex) {
            // The name comes from an existing directory, so a failure here is treated as a bug.
            throw new BugException(ex);
        }
        final Collection files = Collections.singleton(this.directory);
        IgnoreCommand.addIgnoreItem(new IgnoreWriter(files, IgnoreCommand.buildPatternMap(rule, location, files), location), this.commandContext);
    }
}
