package norterex;

import java.nio.file.Path;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Access to configuration values, organized by section, optional subsection and name.
 */
public interface Config {
/** Returns the required {@link String} value for its parameters. */
default @NotNull String getRequiredString(final String section, @NotNull final String subsection, @NotNull final String name)
throws GitConfigException
{
// A missing value is an error, unlike getValue, which returns null.
final String value = getValue(section, subsection, name);
if (value == null) {
throw new GitConfigException("Missing config option '" + section + "."
+ subsection + "." + name + "'");
}
return value;
}
/**
* Returns the integer value for its parameters.
*/
int getInt(
@NotNull String section,
@Nullable String subsection,
@NotNull String name,
int defaultValue)
throws SourceException;
/** Returns the boolean value for its parameters. */
boolean getBoolean(@NotNull String section, @NotNull String name, boolean defaultValue)
throws SourceException;
/**
* Returns the boolean value for its parameters.
*/
boolean getBoolean(
@NotNull String section,
@Nullable String subsection,
@NotNull String name,
boolean defaultValue)
throws SourceException;
/**
* Returns the {@link String} value for its parameters, or {@code null} if not present.
*/
@Nullable String getValue(
@NotNull String section,
@Nullable String subsection,
@NotNull String name);
/**
* Returns a {@link String} array of all values for its parameters.
*/
@NotNull String[] getAllValues(
@NotNull String section,
@Nullable String subsection,
@NotNull String name,
@NotNull ConfigFormat format);
/**
* Checks if the configuration contains the specified section.
*
* @param section section name.
* @return true if the section is present.
*/
boolean hasSection(@NotNull String section);
/**
* The subsection names of the specified {@code section}.
*
* @param section section name.
* @return {@link SequencedSet} of subsection names (possibly empty).
*/
@NotNull SequencedSet<String> getSubsectionNames(@NotNull String section);
/**
* Checks if the configuration contains {@code sections[.subsection]}.
*
* @param section section name.
* @param subsection subsection name or {@code null} for section.
* @return true if an option exists for the section and subsection.
*/
boolean hasOption(@NotNull String section, @Nullable String subsection);
/**
* Checks if the configuration contains {@code sections[.subsection].name}.
*
* @param section section name.
* @param subsection subsection name or {@code null} for section.
* @param name value entry.
* @return true if a value is present.
*/
boolean hasValue(@NotNull String section, @Nullable String subsection, @NotNull String name);
/** Visits all entries in this config via the provided {@link ConfigEntryHandler}. */
void forEachEntry(@NotNull ConfigEntryHandler handler);
/**
* Returns the parent configuration, or {@code null} if there is none.
*/
@Nullable Config getParent();
/** @return the effective configuration. */
Config getEffective();
/** @return the path of the source file, or {@code null} if unknown. */
@Nullable Path getPath();
/**
* Returns the branch corresponding to `init.defaultBranch`, or master
* if the option is not set or there is no configuration.
*/
static @NotNull CommitRef3 getDefaultBranch(final @Nullable Config config) {
// Without a config or without the option, the branch falls back to "master".
final String branchName = config == null ? null
: config.getValue("init", null, "defaultBranch");
return branchName != null ? CommitRef3.branchRef(branchName)
: CommitRef3.branchRef("master");
}
/**
* Parses a boolean config option.
*
* @param stringValue value as string
* @return {@code true} for "true", "yes", "1" or "on", {@code false} for "false", "no", "0"
* or "off" (ignoring case), otherwise {@code null}
*/
static @Nullable Boolean parseBoolean(final @Nullable String stringValue) {
// Matching ignores case; any other text, including an empty string, gives null so callers can
// apply their own default.
if (stringValue == null) {
return null;
}
else if ("true".equalsIgnoreCase(stringValue)
|| "yes".equalsIgnoreCase(stringValue)
|| "1".equalsIgnoreCase(stringValue)
|| "on".equalsIgnoreCase(stringValue)) {
return true;
}
else if ("false".equalsIgnoreCase(stringValue)
|| "no".equalsIgnoreCase(stringValue)
|| "0".equalsIgnoreCase(stringValue)
|| "off".equalsIgnoreCase(stringValue)) {
return false;
}
else {
return null;
}
}
/**
* Walks up the parents starting at {@code lastConfig} and returns the last config that still
* provides the section-subsection-key combination.
*/
static @Nullable Config findLast(@NotNull final Config lastConfig,
@NotNull final String section,
@NotNull final String subsection,
@NotNull final String key) {
// The walk stops at the first config lacking the value, so a parent further up that has it again
// is not considered. Returns null if lastConfig itself lacks it.
Config lastConfigInstance = null;
Config currentConfig = lastConfig;
while (true) {
if (currentConfig == null
|| currentConfig.getValue(section, subsection, key) == null) {
return lastConfigInstance;
}
else {
lastConfigInstance = currentConfig;
currentConfig = currentConfig.getParent();
}
}
}
}
