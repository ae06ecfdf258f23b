package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens, adds, removes and scans the root models of a window. As a node registry it serves the
 * nodes of the window's repository tree: a node keeps its model, a new node gets an opened one,
 * and attached, updated and closed nodes add, scan and remove their model.
 */
public interface RootModelRegistry<T> extends TreeNodeRegistry
{
	@NotNull
	T openRoot(@NotNull Path primary, @Nullable T previous);

	void addRoot(@NotNull T model);

	void removeRoot(@NotNull T model);

	void scanRoot(@NotNull T model);

	void stop();

	@Override
	@NotNull
	default Object resolveNode(@NotNull Path root, @Nullable Object current)
	{
		return current != null ? current : openRoot(root, null);
	}

	@Override
	default void register(@NotNull Object value)
	{
		addRoot((T) value);
	}

	@Override
	default void update(@NotNull Object value)
	{
		scanRoot((T) value);
	}

	@Override
	default void unregister(@NotNull Object value)
	{
		removeRoot((T) value);
	}
}
