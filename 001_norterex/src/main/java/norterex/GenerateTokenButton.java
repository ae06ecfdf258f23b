/*
 * Action that, when run, asks its GitHub settings panel to generate a token.
 */
package norterex;

class GenerateTokenButton extends Action {
    final GitHubSettingsPanel panel;

    GenerateTokenButton(GitHubSettingsPanel panel, String text) {
        super(text);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        this.panel.generateToken();
    }
}
