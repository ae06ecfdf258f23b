/*
 * Immutable repository choice pairing a RepoRef with a name, a repository URI and an optional
 * fork. As a RepositoryChoice it reports the RepoRef's login as label and its lower-cased
 * repository name as description, while toString delegates to the RepoRef.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoBinding implements RepositoryChoice
{
   private final RepoRef repo;
   private final String name;
   private final ResourceUri ref;
   private final RepoRef fork;

   public RepoBinding(@NotNull RepoRef repo, @NotNull String name, @NotNull ResourceUri ref, @Nullable RepoRef fork) {
      this.repo = repo;
      this.name = name;
      this.ref = ref;
      this.fork = fork;
   }

   @Override
   public String toString()
   {
      return this.repo.toString();
   }

   @Override
   @NotNull public ResourceUri getRepository()
   {
      // Returns the URI passed in as ref, not anything derived from repo.
      return this.ref;
   }

   @Override
   @NotNull public String getLabel()
   {
      return this.repo.getHost();
   }

   @Override
   @NotNull public String getDescription()
   {
      return this.repo.getDisplayName();
   }

   @NotNull public RepoRef getRepo()
   {
      return this.repo;
   }

   @NotNull public String getName()
   {
      return this.name;
   }

   @Nullable public RepoRef getFork()
   {
      return this.fork;
   }
}
