/*
 * Creates a non-null message dispatcher, given an optional platform path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DispatcherFactory
{
	@NotNull
	MessageDispatcher createDispatcher (@Nullable FilePath platform);
}
