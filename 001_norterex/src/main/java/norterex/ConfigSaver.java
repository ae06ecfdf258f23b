/*
 * Callback that saves a tag-grouping config for a repository; the savers built in
 * GroupConfigDetector return a follow-up EdtTask, or null when nothing follows the save.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigSaver {
    @Nullable
    EdtTask run(@NotNull GitRepository gitRepository, @NotNull TagGroupingConfig tagGroupingConfig, @NotNull String str);
}
