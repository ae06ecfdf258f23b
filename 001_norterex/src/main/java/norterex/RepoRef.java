/*
 * Repository identity built from an owner key, a login and a repository name, giving the
 * superclass the path owner/login/repo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepoRef extends RepositoryId
{
   @NotNull
   private final CaseInsensitiveKey owner;
   @NotNull
   private final String login;
   @NotNull
   private final String repo;

   public RepoRef(@NotNull CaseInsensitiveKey owner, @NotNull String login, @NotNull String repo)
   {
      // The path uses login and repo as given, but the fields are lower-cased, so with owner value
      // V, login Xy and repo Z the path is V/Xy/Z while getName returns V/xy/z and getOwner
      // returns xy/z.
      super(FsPath.fromPath(owner.getValue() + "/" + login + "/" + repo), true);
      this.login = login.toLowerCase();
      this.owner = owner;
      this.repo = repo.toLowerCase();
   }

   @Override
   @NotNull public String getDisplayName()
   {
      return this.repo;
   }

   @Override
   public String getHost()
   {
      return this.login;
   }

   @Override
   public String getOwner()
   {
      return this.login + "/" + this.repo;
   }

   @Override
   public String getName()
   {
      return this.owner.getValue() + "/" + this.login + "/" + this.repo;
   }

   @NotNull public CaseInsensitiveKey getOwner2()
   {
      return this.owner;
   }

   @NotNull public String getLoginName()
   {
      return this.login;
   }
}
