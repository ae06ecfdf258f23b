package norterex;

import java.nio.file.Path;
import java.util.Locale;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.jetbrains.annotations.NotNull;

/**
 * Matches when the repository's git directory fits a "gitdir:" glob, as Git evaluates
 * "includeIf": "~/" is the home directory, "./" the directory of the including config file, a
 * relative pattern gets a leading "**&#47;" and a trailing "/" stands for everything below.
 */
class GitDirCondition extends IncludeCondition {
  private final CompiledGlob pattern;
  private final boolean ignoreCase;

  public static GitDirCondition create(@NotNull String condition, @NotNull Path configFile, @NotNull Path baseDir, boolean ignoreCase) throws SourceException {
    String pattern = condition;
    if (pattern.startsWith("~/")) {
      pattern = toUnixPath(Path.of(SystemProperties.userHome)) + pattern.substring(1);
    }
    else if (pattern.startsWith("./")) {
      Path dir = configFile.toAbsolutePath().getParent();
      if (dir == null) {
        throw SourceException.fromMessage("Relative gitdir condition '" + condition + "' without a directory of the config file");
      }
      pattern = toUnixPath(dir) + pattern.substring(1);
    }
    else if (!pattern.startsWith("/") && !(pattern.length() > 1 && pattern.charAt(1) == ':')) {
      pattern = "**/" + pattern;
    }

    if (pattern.endsWith("/")) {
      pattern = pattern + "**";
    }

    try {
      return new GitDirCondition(CompiledGlob.compile(ignoreCase ? pattern.toLowerCase(Locale.ROOT) : pattern, false), ignoreCase);
    }
    catch (InvalidPatternException e) {
      throw SourceException.wrapping(e);
    }
  }

  private GitDirCondition(@NotNull CompiledGlob pattern, boolean ignoreCase) {
    this.pattern = pattern;
    this.ignoreCase = ignoreCase;
  }

  @Override
  public boolean matches(@NotNull HeadFile repo) {
    String gitDir = toUnixPath(repo.getGitDir().toAbsolutePath().normalize());
    return this.pattern.matches(this.ignoreCase ? gitDir.toLowerCase(Locale.ROOT) : gitDir, true, true);
  }
}
