/*
 * Gives access to a non-null string setting for the repository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepositoryHolder2 {
   @NotNull
   StringSetting getRepository();
}
