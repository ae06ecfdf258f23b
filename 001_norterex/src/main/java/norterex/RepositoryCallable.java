package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A task that runs against a {@link GitRepository}.
 */
public interface RepositoryCallable {
	/**
	 * Executes task.
	 * @param repository logic backend
	 * @return result of task
	 * @throws GitException on any error
	 */
    Object run(@NotNull GitRepository repository) throws GitException;
}
