/*
 * Concrete hosted location that adds a nullable repository id and a ValueMatcher of options to the
 * base location. Equality and hashing extend the base versions with the options, so two locations
 * that differ only in options are different keys.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostedRepositoryLocation extends AbstractHostedRepositoryLocation {
  @Nullable
  private final RepositoryId provider;
  
  private final ValueMatcher options;
  
  public HostedRepositoryLocation(@Nullable RepositoryId provider, @Nullable CloneUrls url, @NotNull CommitRef3 refWithFallback, @Nullable CommitRef3 fetchRef, @NotNull ValueMatcher options) {
    super(url, refWithFallback, fetchRef);
    this.provider = provider;
    this.options = options;
  }
  
  @Override
  @Nullable
  public RepositoryId getRepositoryId() {
    return this.provider;
  }
  
  @Override
  public int hashCode() {
    // XORs the options hash into the base hash, which already covers the repository id, URLs and
    // refs.
    return super.hashCode() ^ this.options
      .hashCode();
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass())
      return false; 
    // The class check is repeated here so the cast is safe before options are compared.
    // super.equals also checks the class.
    return (super.equals(obj) && 
      Objects.equals(this.options, ((HostedRepositoryLocation)obj).options));
  }
  
  @NotNull
  public ValueMatcher getOptions() {
    return this.options;
  }
}
