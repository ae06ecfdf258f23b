package norterex;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user choose the directory of a tool and stores it in the tool settings.
 */
public final class PathChooser
{
    private PathChooser() {
    }

    /**
     * Starts in the repository's root when one is given, else in the stored tool directory, else
     * where the chooser was last. A cancelled chooser stores nothing and does not call back.
     */
    public static void choose(@Nullable final RepositoryInfo repository, @NotNull final ShellScope scope, @NotNull final ToolSettings toolSettings,
                              @NotNull final UiSettings uiSettings, @NotNull final Consumer<Path> callback) {
        Path start = repository != null ? repository.getRootPath() : toolSettings.getPath();
        if (start == null) {
            start = uiSettings.getLastDirectory();
        }
        DirectoryChooser.show(start, "Select the directory of the tool.", scope, path -> {
            toolSettings.setPath(path);
            uiSettings.setLastDirectory(path);
            callback.accept(path);
        });
    }
}
