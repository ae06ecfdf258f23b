package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects to a provider for a repository.
 */
public interface ProviderConnector {

	/**
	 * Returns the data source.
	 *
	 * @return data source
	 */
	@NotNull
	DataSource getSource();

	/**
	 * Attempts connection.
	 *
	 * @param repository repository or <code>null</code>
	 * @return connection or <code>null</code>
	 */
	@Nullable
	Provider openConnection(@Nullable RepositoryInfo repository);

	/**
	 * Unlike openConnection, never returns null; a failed connection becomes a GitException.
	 */
	default @NotNull Provider connect(@NotNull RepositoryInfo repository) throws GitException {
		final Provider result = openConnection(repository);
		if (result == null) {
			throw new GitException("Could not connect to provider");
		}
		return result;
	}
}
