/*
 * Work run against a repository view that returns an arbitrary object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NetTask {
	Object run(@NotNull RepositoryView crd) throws GitException;
}
