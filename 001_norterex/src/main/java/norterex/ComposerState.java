package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the AI commit message composer works with: the repository state and the AI settings loaded
 * from the repository's Git config, or the error that loading them gave.
 */
final class ComposerState {
    @Nullable
    private final RepoState repoState;
    @Nullable
    private final AiConfig settings;
    @Nullable
    private final GitConfigException configError;

    /**
     * Without a state, or for a repository without config, there are no settings and no error.
     */
    @NotNull
    static ComposerState of(@Nullable RepoState state) {
        if (state == null) {
            return new ComposerState(null, null, null);
        }

        RepositoryInfo repository = state.getRepository();
        Config config = repository.getCredentials();
        if (config == null) {
            return new ComposerState(state, null, null);
        }

        try {
            return new ComposerState(state, AiConfig.load(config, repository.getConfig()), null);
        } catch (GitConfigException e) {
            return new ComposerState(state, null, e);
        }
    }

    ComposerState(@Nullable RepoState repoState, @Nullable AiConfig settings, @Nullable GitConfigException configError) {
        this.repoState = repoState;
        this.settings = settings;
        this.configError = configError;
    }

    @Nullable
    public RepoState getRepoState() {
        return repoState;
    }

    @Nullable
    public AiConfig getSettings() {
        return settings;
    }

    @Nullable
    public GitConfigException getConfigError() {
        return configError;
    }

    /**
     * The files a commit would take, from the repository state.
     */
    @Nullable
    public CommitFilter getModel() {
        return repoState != null ? repoState.getCommitFilter() : null;
    }
}
