package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Offers to set up GitHub models while no LLM is configured. Once the user agrees, the default
 * GitHub LLM is written to the user's Git config and the given notification runs.
 */
final class AiConsentGate {
    private static final String CONFIGURED_KEY = "ai.commitMessageGeneration.configured";

    @NotNull
    private final CommandContext commandContext;
    @NotNull
    private final ActionOptions options;
    @NotNull
    private final Runnable onConfigured;
    @NotNull
    private final ShellScope scope;

    AiConsentGate(@NotNull CommandContext commandContext, @NotNull ActionOptions options, @NotNull Runnable onConfigured, @NotNull ShellScope scope) {
        this.commandContext = commandContext;
        this.options = options;
        this.onConfigured = onConfigured;
        this.scope = scope;
    }

    /**
     * True once the user has agreed to the setup, so it is not offered again.
     */
    boolean isAiEnabled() {
        return options.getPreferences().getBoolean(CONFIGURED_KEY, false);
    }

    /**
     * Asks whether GitHub models should be set up. The config is written in the background; the
     * notification runs on the UI thread afterwards.
     */
    void requestConsent(@NotNull RepositoryInfo repository) {
        boolean confirmed = MessageDialogs.askQuestion("sgAiCommitMessageComposeConsent", "AI Commit Message Compose",
            "Do you want to use GitHub models to generate commit messages?",
            "No AI model is configured yet. NorteRex can configure GitHub models in your Git user config. The diff of the changes to commit will be sent to GitHub models.",
            "Configure", false, scope);
        if (!confirmed) {
            return;
        }

        options.getPreferences().putBoolean(CONFIGURED_KEY, true);
        ConfigContext context = repository.getConfig();
        commandContext.setStatusSource((clientFactory, monitor, canceler, shellScope) -> {
            AiConfig.writeDefaults(GitRepository.getGlobalConfig(context));
            return edtScope -> onConfigured.run();
        });
    }
}
