/*
 * Identifies a Bitbucket repository by owner and name. The base class gets the owner/repo path in
 * its original case, while the fields hold lowercase copies. The overrides return the owner as the
 * host, and owner/repo as both the owner and the name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BitbucketRepositoryId extends RepositoryId {

    private final String owner;
    private final String repo;

    public BitbucketRepositoryId(@NotNull String owner, @NotNull String repo) {
        super(FsPath.fromPath(owner + "/" + repo), true);

        this.owner = owner.toLowerCase();
        this.repo = repo.toLowerCase();
    }

    @Override
    @NotNull
    public String getDisplayName() {
        return this.repo;
    }

    @Override
    public String getHost() {
        return this.owner;
    }

    @Override
    public String getOwner() {
        return this.owner + "/" + this.repo;
    }

    @Override
    public String getName() {
        return this.owner + "/" + this.repo;
    }

    @NotNull
    public String getOwnerName() {
        return this.owner;
    }

}
