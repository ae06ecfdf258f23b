/*
 * Callback that receives a repository model plus an environment flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ResultAcceptor {
	
	public void accept(@NotNull RepositoryModel result, boolean environment);
}
