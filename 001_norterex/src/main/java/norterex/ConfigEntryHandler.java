package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Handler for config entries. */
public interface ConfigEntryHandler {
/** Invoked when a config entry is visited in
* {@link Config#forEachEntry(ConfigEntryHandler)}.
*
* @param section the section name
* @param subSection the subsection name, or {@code null} if there is none
* @param name the name of the entry
* @param value the value of the entry, or {@code null} if there is none
* @param includesInputFilePath the path of the file from which the entry was read, or
* {@code null}
*/
void process(@NotNull String section,
@Nullable String subSection,
@NotNull String name,
@Nullable String value,
@Nullable Path includesInputFilePath);
}
