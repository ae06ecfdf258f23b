package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.SequencedSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adapts a parsed config file to the Config view with no parent, no file path and itself as the
 * effective config; every query passes null as the store's trailing argument.
 */
class RepoConfigSource extends AbstractGitConfigReader {
  @NotNull private final ParsedConfigFile store;

  protected RepoConfigSource(@NotNull ParsedConfigFile store, @NotNull String description) {
    super(description);
    this.store = store;
  }

  @Override
  public boolean hasSection(@NotNull String section) {
    return this.store.hasSection(section, null);
  }

  @Override
  public @NotNull SequencedSet<String> getSubsectionNames(@NotNull String section) {
    return this.store.getSubsections(section, null);
  }

  @Override
  public boolean hasOption(@NotNull String section, @Nullable String subsection) {
    return this.store.hasKey(section, subsection, null);
  }

  @Override
  public boolean hasValue(@NotNull String section, @Nullable String subsection, @NotNull String name) {
    return this.store.hasEntry(section, subsection, name, null);
  }

  @Override
  public void forEachEntry(@NotNull ConfigEntryHandler handler) {
    // The handler also receives null as its final argument, so entries from this source carry no
    // extra context.
    this.store.forEachEntry(null, (section, subsection, name, value) -> handler.process(section, subsection, name, value, null));
  }

  @Override
  public @Nullable Config getParent() {
    return null;
  }

  @Override
  public Config getEffective() {
    // With no parent there is nothing to merge, so this source is already the effective view.
    return this;
  }

  @Override
  public @Nullable Path getPath() {
    return null;
  }

  @Override
  protected @Nullable ConfigLine findEntry(@NotNull String section, @Nullable String subsection, @NotNull String name) {
    return this.store.getEntry(section, subsection, name, null);
  }

  @Override
  protected @NotNull List listValues(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull ConfigFormat format) {
    // Legacy format returns the store's list unchanged; git format goes through
    // CollectionUtils.reversedCopy (reversed order).
    var entries = this.store.getEntries(section, subsection, name, null);

    if (format == ConfigFormat.legacy) {
      return entries;
    }

    if (format == ConfigFormat.git) {
      return CollectionUtils.reversedCopy(entries);
    }

    // Only the legacy and git formats are handled; any other format throws.
    throw new BugException();
  }
}
