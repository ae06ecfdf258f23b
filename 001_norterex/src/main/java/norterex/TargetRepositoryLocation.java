/*
 * Hosted repository location that adds a repository id and a credential supplier to the clone URLs
 * and commit refs kept by its base class. Equality and hashing both add the supplier to the base
 * class result.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TargetRepositoryLocation extends AbstractHostedRepositoryLocation {
    
    @NotNull
    private final RepositoryId repoId;
    private final CredentialSupplier sites;
    
    public TargetRepositoryLocation(@NotNull RepositoryId repoId, @Nullable CloneUrls clones, @NotNull CommitRef3 ref, @Nullable CommitRef3 fetchRef, @NotNull CredentialSupplier sites) {
        super(clones, ref, fetchRef);
        this.repoId = repoId;
        this.sites = sites;
    }
    
    @NotNull
    @Override
    public RepositoryId getRepositoryId() {
        return repoId;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() ^ sites.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == getClass()) {
            return super.equals(obj) && Objects.equals(sites, ((TargetRepositoryLocation) obj).sites);
        } else {
            return false;
        }
    }
    
    @NotNull
    public CredentialSupplier getSites() {
        return sites;
    }
    
}
