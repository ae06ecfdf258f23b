/*
 * Describes one selectable Bitbucket Server repository: its id, an optional prefix, the URL
 * returned as getRepository, and an optional parent id. getLabel and getDescription read the owner
 * key and the slug from the id, and toString joins the prefix and the id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketServerRepositoryChoice implements RepositoryChoice {

  private final BitbucketServerRepositoryId repository;
  private final String prefix;
  private final ResourceUri url;
  private final BitbucketServerRepositoryId parent;


  public BitbucketServerRepositoryChoice(@NotNull final BitbucketServerRepositoryId repository, @Nullable final String prefix,
                             @NotNull final ResourceUri url, @Nullable final BitbucketServerRepositoryId parent) {
    this.repository = repository;
    this.prefix = prefix;
    this.url = url;
    this.parent = parent;
  }


  @Override
  public String toString() {
    // String concatenation renders a null prefix as the text null.
    return prefix + "/" + repository;
  }

  @Override
  @NotNull
  public ResourceUri getRepository() {
    return url;
  }


  @Override
  @NotNull
  public String getLabel() {
    return repository.getHost();
  }

  @Override
  @NotNull
  public String getDescription() {
    return repository.getDisplayName();
  }

  /**
   * Returns the id itself, while getRepository returns the URL.
   */
  @NotNull
  public BitbucketServerRepositoryId getRepository4() {
    return repository;
  }

  @Nullable
  public BitbucketServerRepositoryId getParent() {
    return parent;
  }
}
