/*
 * A priority-1 notification telling the user that credential.helper is set in their Git
 * configuration, naming the config file when it is known. It offers an action that switches the
 * application to its own credential helper. Choosing that action writes the owner's Git setting
 * and closes the notice; every other action goes to the base handling.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class UseNorteRexHint extends Notification2 {
    private final String configKey = "use-norterex";

    final Path configFile;

    final RepositoryProblemReporter owner;

    UseNorteRexHint(RepositoryProblemReporter owner, String id, String title, String message, String groupId, Severity severity, Dispatcher dispatcher, boolean dismissable, NotificationHandler handler, Path configFile) {
        super(id, title, message, groupId, severity, dispatcher, dismissable, handler);
        this.owner = owner;
        this.configFile = configFile;
    }

    @Override
    public void describe(@NotNull ValueSink text, @NotNull ActionSink actions) {
        text.getLogger("NorteRex has detected that ");
        text.setMessage("credential.helper");
        text.getLogger(" is configured in ");
        // A null configFile falls back to a generic wording. Otherwise the file path is shown with
        // aliases replaced by PathAliases.
        if (this.configFile != null) {
            text.getLogger("config file ");
            text.getLogger(PathAliases.replaceAliases(this.configFile));
        } else {
            text.getLogger("one of your config files");
        }
        text.getLogger(".");
        text.setIndex(2);
        text.getLogger("In general this should be fine and is the recommended configuration when working with multiple Git clients.");
        text.getLogger(" ");
        text.getLogger("If unexpected credential popups or weird errors occur, try to let NorteRex handle the authentication itself.");
        text.setIndex(2);
        // This action id must match the string tested in handleAction, or the switch is never
        // applied.
        actions.addAction("Let NorteRex handle Authentication", "use-norterex");
        actions.addSeparator();
        actions.addIgnoreAction();
        actions.addSeparator();
        actions.addCloseAction();
    }

    @Override
    public void handleAction(@NotNull String action) {
        if (action.equals("use-norterex")) {
            // The notice is closed only after the setting has been written.
            this.owner.preferences.getGitSettings().setUseOwnCredentialHelper(true);
            close(false);
        } else {
            super.handleAction(action);
        }
    }

    @Override
    protected void initialize() {
        setPriority(1);
    }
}
