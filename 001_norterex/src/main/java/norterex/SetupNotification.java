/*
 * Runnable that schedules an informational dialog in the stored ShellScope, saying GitHub models
 * are configured and prompting the user to generate a first message.
 */
package norterex;

class SetupNotification implements Runnable {
    final ShellScope config;

    SetupNotification(AiCommitMessageMenu r, ShellScope workbench) {
        config = workbench;
    }

    @Override public void run() {
        MessageDialogs.showInfoLater("sgAiCommitMessageComposeActionSetup", "AI Commit Message Compose", "GitHub models are now configured.", "Click the AI button again to generate your first commit message.", false, config);
    }
}
