/*
 * Item provider that checks whether it can handle a selection and creates the sync operation that
 * IncomingMarkerManager runs.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Provider that creates synchronization operations for incoming markers.
 *
 */
public interface RequestProvider extends ItemProvider
{

	boolean canHandle(@NotNull SourceSelection repository, @NotNull ServiceLocator handler);

	/**
	 * IncomingMarkerManager passes itself as the callback.
	 */
	@NotNull
	ProviderOperation createSynchronizer(@NotNull SourceSelection resource, boolean decoration, Set providerSet, RepositoryClientFactory filter, IncomingMarkerManager callback, ServiceLocator registry, ShellScope decorationUpdaterCallback);
}
