/*
 * Lets a refresh read and replace per-repository models in the holder's map, with map access
 * guarded by the holder's lock, and notifies the holder's context when the refresh finishes.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LogModelRefreshCallback implements RefreshCallback {
	final Map models;
	final LogModel holder;

	LogModelRefreshCallback( LogModel holder, Map models ) {
		this.holder = holder;
		this.models = models;
	}

	@Override
	@Nullable
	public RefSelector getResult( @NotNull ModelId repositoryId ) {
		RefSelector result;
		synchronized ( holder.lock ) {
			// A repository with no entry gives a null result rather than an error.
			ModelHolder definition = (ModelHolder) models.get( repositoryId );
			result = definition != null ? definition.model : null;

			LogModel.LOG.debug( () -> "WT Model " + RefSelector.describe( result ) + " retrieved from holder " + (
					definition != null ? DebugFlags.identityTag( definition ) : "<null>" ) + " [" + DebugFlags.describeCurrentThread() + "]" );
		}
		return result;
	}

	@Override
	public void setResult( @NotNull ModelId repositoryId, @Nullable RefSelector previous, @NotNull RefSelector result ) {
		ModelHolder definition;
		// setResult requires an existing entry, and the model update itself runs after the lock is
		// released.
		synchronized ( holder.lock ) {
			definition = Assertions
					.requireNotNull( (ModelHolder) models.get( repositoryId ) );
		}
		definition.updateModel( previous, result );
	}

	@Override
	public void finish() {
		holder.context.notifyHolderChanged( holder );
	}
}
