/*
 * Two-way mapping between display strings and paths; toPath may return null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SettingsOwner {
	@Nullable
	Path toPath(@NotNull String displayName);
	@NotNull
	String toDisplayString(@NotNull Path path);
}
