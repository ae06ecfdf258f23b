/*
 * A selectable Bitbucket repository entry that bundles the repository id, its URL, an optional
 * parent repository and the clone URLs. Through the choice interface, the URL serves as the
 * repository, the id's host value as the label and the id's display name as the description. Typed
 * getters give access to the id, the parent and the clone URLs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryLink implements RepositoryChoice {
    private final BitbucketRepositoryId repository;
    private final ResourceUri url;
    private final BitbucketRepositoryId parentRepository;

    @NotNull
    private final CloneUrls settings;

    public RepositoryLink(@NotNull BitbucketRepositoryId repository, @NotNull ResourceUri url, @Nullable BitbucketRepositoryId parentRepository, @NotNull CloneUrls settings) {
        this.repository = repository;
        this.url = url;
        this.parentRepository = parentRepository;

        this.settings = settings;
    }

    @Override
    public String toString() {
        // Shows the id's text rather than the URL.
        return this.repository.toString();
    }

    @Override
    @NotNull
    public ResourceUri getRepository() {
        // Returns the URL, not the repository reference; use getBitbucketRepositoryId for the latter.
        return this.url;
    }

    @Override
    @NotNull
    public String getLabel() {
        // The label is the owner, since BitbucketRepositoryId returns the owner from getHost.
        String host = this.repository.getHost();
        return host;
    }

    @Override
    @NotNull
    public String getDescription() {
        // The display name is the lowercased repository name, so owner Team with repo Repo gives
        // repo.
        String name = this.repository.getDisplayName();
        return name;
    }

    @NotNull
    public BitbucketRepositoryId getBitbucketRepositoryId() {
        return this.repository;
    }

    @Nullable
    public BitbucketRepositoryId getParentRepository() {
        return this.parentRepository;
    }

    @NotNull
    public CloneUrls getCloneUrls() {
        return this.settings;
    }
}
