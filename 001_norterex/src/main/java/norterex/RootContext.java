/*
 * A package-private, immutable holder for the many values a RootFactory needs to build a
 * repository root. The constructor stores each argument in a final field with no checks or copies,
 * and there are no getters, so the fields can only be read within this package.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RootContext
{
  final Path path;
  final ValidityStatus settings;
  final RepositoryState provider;
  final boolean verbose;
  final Commit2 client;
  /**
   * This is the caller's list, not a copy, so changes made to it after construction are visible
   * here.
   */
  @NotNull final List items;
  final BisectState tracker;
  final LinkedWorktrees source;
  final boolean enabled;
  final RepoContext4 options;
  final LabeledItemList resolver;
  final HeadReader cache;
  final CommitRef3 listener;
  final EntryList context;
  final GitFlowConfig filter;
  @NotNull final IssueLinkResult format;
  final String label;
  final GerritRemoteResolver selection;
  final GitConfig colors;
  final Config sorter;
  @Nullable
  final ConfigContext owner;
  final CommentTimestamp window;
  final boolean compact;
  /**
   * True when the Index held unmerged (conflicting) entries when the root was read.
   */
  final boolean conflicts;

  /**
   * The parameters are in a different order from the fields, and four booleans (verbose, enabled,
   * compact, conflicts) sit at positions 4, 14, 21 and 24, so swapping two of them at a call site
   * still compiles.
   */
  RootContext(Path path, @Nullable ValidityStatus settings, @NotNull RepositoryState provider, boolean verbose,
              @Nullable Commit2 client, @NotNull List items, @Nullable CommitRef3 listener, @NotNull RepoContext4 options,
              @NotNull LabeledItemList resolver, @Nullable HeadReader cache, @Nullable BisectState tracker,
              @Nullable LinkedWorktrees source, @NotNull EntryList context, boolean enabled,
              @Nullable GitFlowConfig filter, @NotNull IssueLinkResult format, @Nullable String label,
              @Nullable GerritRemoteResolver selection, @NotNull ConfigContext owner, @Nullable CommentTimestamp window,
              boolean compact, @Nullable Config sorter, @Nullable GitConfig colors, boolean conflicts)
  {
    this.path = path;
    this.settings = settings;
    this.provider = provider;
    this.verbose = verbose;
    this.client = client;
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
    this.conflicts = conflicts;
  }
}
