/*
 * Turns an includeIf condition string into a matcher that is tested against a repository's
 * HeadFile, with the text before the colon choosing the kind of matcher.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class IncludeCondition {
  public abstract boolean matches(@NotNull HeadFile repo);

  public static @Nullable IncludeCondition create(@Nullable String condition, @NotNull Path localRepository, @NotNull Path baseDir) throws SourceException {
    if (condition == null) {
      return null;
    }
    else if (condition.startsWith("gitdir:")) {
      // Everything after the prefix is trimmed, so "gitdir: ~/work/" passes "~/work/" on to
      // GitDirCondition.
      return GitDirCondition.create(condition.substring("gitdir:".length()).trim(), localRepository, baseDir, false);
    }
    else if (condition.startsWith("gitdir/i:")) {
      return GitDirCondition.create(condition.substring("gitdir/i:".length()).trim(), localRepository, baseDir, true);
    }
    else if (condition.startsWith("onbranch:")) {
      return OnBranchCondition.create(condition.substring("onbranch:".length()).trim());
    }

    // An unrecognised prefix gives null, the same result as a null condition, rather than an
    // error.
    return null;
  }

  static @NotNull String toUnixPath(@NotNull Path path) {
    // On Windows, for example, a\b becomes a/b.
    return path.toString().replace(File.separatorChar, '/');
  }
}
