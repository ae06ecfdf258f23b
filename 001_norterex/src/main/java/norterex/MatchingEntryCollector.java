/*
 * Status listener that appends each reported status whose path matches one target path to the list
 * passed in.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the entries whose path equals the target path, ignoring case.
 */
class MatchingEntryCollector extends CancelAwareListener {
  final FsPath target;
  final List matches;


  MatchingEntryCollector(final FixWorkingTreeCaseTask handler, final Flag signal, final FsPath identifier, final List paths) {
    super(signal);

    this.target = identifier;
    this.matches = paths;
  }


  @Override
  public void onEntryStatus(@NotNull final DetailedStatus info) {
    // Whole path strings compare without case, so src/Foo.java matches src/foo.java but neither
    // src/foo.txt nor a prefix.
    if (info.getPath().getPathString().equalsIgnoreCase(target.getPathString())) {
      matches.add(info);
    }
  }
}
