package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens, adds, removes and scans the root models of a window.
 */
public interface NodeVisitor5<T>
{
	@NotNull
	T openRoot(@NotNull Path primary, @Nullable T previous);

	void addRoot(@NotNull T model);

	void removeRoot(@NotNull T model);

	void scanRoot(@NotNull T model);

	void stop();
}
