/*
 * Identifies a Bitbucket Server repository by owner key and slug, passing the path
 * owner/repos/slug to RepositoryId while keeping lowercased copies for the getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BitbucketServerRepositoryId extends RepositoryId {

  private final String owner;
  private final String slug;

  public BitbucketServerRepositoryId(@NotNull final String owner, @NotNull final String slug) {
    // The path keeps the caller's case: ("PRJ", "Repo") gives PRJ/repos/Repo, yet getName returns
    // prj/repo.
    super(FsPath.fromPath(owner + "/repos/" + slug), true);
    this.owner = owner.toLowerCase();
    this.slug = slug.toLowerCase();
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return slug;
  }

  @Override
  public String getHost() {
    return owner;
  }

  @Override
  public String getOwner() {
    return owner + "/" + slug;
  }

  @Override
  public String getName() {
    return owner + "/" + slug;
  }

  @NotNull
  public String getOwnerKey() {
    return owner;
  }
}
