/*
 * Keeps two independent sets, one of seen paths and one of confirmed repository URIs. Every access
 * is synchronized on the instance, so threads may share one registry, and adding a duplicate
 * leaves a set unchanged.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ConfirmedRepositoryRegistry
{
	private final Set<Path> knownPaths = new HashSet<> ();
	private final Set<ResourceUri> confirmedRepositories = new HashSet<> ();

	public synchronized boolean containsPath (Path path)
	{
		return this.knownPaths.contains (path);
	}

	public synchronized void addPath (Path path)
	{
		this.knownPaths.add (path);
	}

	public synchronized void confirmRepository (final @NotNull ResourceUri uri)
	{
		this.confirmedRepositories.add (uri);
	}

	public synchronized boolean isRepositoryConfirmed (final @NotNull ResourceUri uri)
	{
		return this.confirmedRepositories.contains (uri);
	}
}
