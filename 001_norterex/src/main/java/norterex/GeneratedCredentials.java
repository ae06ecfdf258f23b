/*
 * Generated user name and password whose complete call reports whether a repository URI accepted
 * them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GeneratedCredentials {

  public String getUserName();

  public String getPassword();

  public void complete(@NotNull ResourceUri repositoryUri, boolean passwordAccepted) throws GitException;
}
