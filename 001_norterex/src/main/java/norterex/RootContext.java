package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable bundle of everything a RootFactory needs to build one root. Fields are package-visible
 * and read directly.
 */
public final class RootContext
{
  final Path path;
  final RootSettings settings;
  final RootProvider provider;
  final boolean verbose;
  final RootClient client;
  @NotNull final List items;
  final RootTracker tracker;
  final RootSource source;
  final boolean enabled;
  final RootOptions options;
  final RootResolver resolver;
  final RootCache cache;
  final CommitRef3 listener;
  final RootEnvironment context;
  final RootFilter filter;
  @NotNull final RootFormat format;
  final String label;
  final RootSelection selection;
  final RootColors colors;
  final RootSorter sorter;
  @Nullable
  final RootOwner owner;
  final RootWindow window;
  final boolean compact;

  /**
   * Parameters marked nullable are stored unchecked, so settings, client, listener, cache,
   * tracker, source, filter, label, selection, window, sorter and owner may be null for readers.
   */
  RootContext(Path path, @Nullable RootSettings settings, @NotNull RootProvider provider, boolean verbose,
              @Nullable RootClient client, @NotNull List items, @Nullable CommitRef3 listener, @NotNull RootOptions options,
              @NotNull RootResolver resolver, @Nullable RootCache cache, @Nullable RootTracker tracker,
              @Nullable RootSource source, @NotNull RootEnvironment context, boolean enabled,
              @Nullable RootFilter filter, @NotNull RootFormat format, @Nullable String label,
              @Nullable RootSelection selection, @NotNull RootColors colors, @Nullable RootWindow window,
              boolean compact, @Nullable RootSorter sorter, @Nullable RootOwner owner)
  {
    this.path = path;
    this.settings = settings;
    this.provider = provider;
    this.verbose = verbose;
    this.client = client;
    // Stored as given, not copied, so later changes to the caller's list show through here.
    this.items = items;
    this.tracker = tracker;
    this.source = source;
    this.enabled = enabled;
    this.options = options;
    this.resolver = resolver;
    this.cache = cache;
    this.listener = listener;
    this.context = context;
    this.filter = filter;
    this.format = format;
    this.label = label;
    this.selection = selection;
    this.colors = colors;
    this.sorter = sorter;
    this.owner = owner;
    this.window = window;
    this.compact = compact;
  }
}
