package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Objects;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for finding repository directories based on the `gitdir: ../../.git` redirection, also used by git for submodules.
 */
public class RepositoryLayout {

  private static final Logger2 log = Log.getLogger("norterex.core");

  /**
   * Opens a repository in dir and fails if no git directory can be found there.
   */
  public static RepositoryLayout openRepository(Path dir, @NotNull Path repoRoot) {
    return openRepositoryAllowingMissing(dir, repoRoot, false);
  }

  /**
   * Checks in order: a .git directory, a .git pointer file, an empty dir, and then dir itself as
   * the git directory when allowMissing is set.
   */
  @SneakyThrows
  public static RepositoryLayout openRepositoryAllowingMissing(Path dir, @NotNull Path repoRoot, boolean allowMissing) {
    if (!Files.exists(dir)) {
      throw new InvalidGitDirException("Repository at '" + dir + "' does not exist.");
    }

    Path gitDir = dir.resolve(".git");

    // Here dir exists but is not a directory, so a file named like a repository is rejected before
    // .git is resolved.
    if (!Files.isDirectory(dir)) {
      throw new InvalidGitDirException("GIT_DIR for repository at '" + gitDir + "' does not exist.");
    }

    if (Files.isDirectory(gitDir)) {
      return createRepository(gitDir, dir, repoRoot);
    }
    else if (Files.isRegularFile(gitDir)) {
      // A .git file holds a "gitdir: " pointer, as used for submodules and linked worktrees.
      return createRepository(resolveGitDirFile(gitDir), dir, repoRoot);
    }
    else {
      /* An empty directory is treated as a repository whose .git has not been created yet. */
      try {
        if (FileUtils2.listChildren(dir).isEmpty()) {
          return createRepository(gitDir, dir, repoRoot);
        }
      }
      catch (IOException e) {
        throw new RepositoryException(e);
      }

      if (!allowMissing) {
        throw new InvalidGitDirException("GIT_DIR for repository at '" + dir + "' does not exist.");
      }

      // Passing a null workDir lets createRepository derive the work tree from the config, so a
      // bare repository opened directly at dir works.
      return createRepository(dir, null, repoRoot);
    }
  }

  /**
   * Reads the `.git` file given the `gitdir: ....` notation given.
   */
  public static Path resolveGitDirFile(@NotNull Path gitFile) throws RepositoryException {
    return readGitFilePointer(gitFile, "gitdir: ");
  }

  /**
   * Validates gitDir, resolves commondir and the work tree, and reads the format version; worktree
   * metadata lives in gitDir while objects and refs live in commonDir.
   */
  @SneakyThrows
  public static RepositoryLayout createRepository(@NotNull Path gitDir, @Nullable Path workDir, @NotNull Path repoRoot) {
    if (!Files.isDirectory(gitDir)) {
      throw new InvalidGitDirException("GIT_DIR for repository at '" + gitDir + "' does not exist.");
    }

    Path commonDirFile = gitDir.resolve("commondir");

    Path commonDir;
    // Linked worktrees carry a commondir file whose relative content resolves against gitDir, e.g.
    // "../.." from .git/worktrees/x gives .git.
    if (Files.isRegularFile(commonDirFile)) {
      commonDir = readGitFilePointer(commonDirFile, "");
    }
    else {
      commonDir = gitDir;
    }

    // objects and refs are checked in the shared directory but HEAD in gitDir, because each
    // worktree has its own HEAD.
    boolean valid = Files.isDirectory(commonDir.resolve("objects")) &&
                    Files.isDirectory(commonDir.resolve("refs")) &&
                    Files.isRegularFile(gitDir.resolve("HEAD"));

    if (!valid) {
      throw new InvalidGitDirException("GIT_DIR for repository at '" + gitDir + "' does not seem to be valid.");
    }

    try {
      GitConfigLayer config = GitConfigLayer.create(commonDir.resolve("config"), repoRoot, null, null);
      config.reload();

      Pair wtInfo = resolveWorktree(gitDir, workDir, config);

      Path newWorkDir;
      if (wtInfo != null) {
        newWorkDir = (Path) wtInfo.first;
      }
      else {
        newWorkDir = null;
      }

      // A mismatch is checked first by plain path equality and then by real path, so symlinked or
      // differently spelled paths to the same directory do not warn.
      if (workDir != null && newWorkDir != null) {
        try {
          Path realPathCheck;
          try {
            realPathCheck = PathUtils.toRealPathNormalized(newWorkDir);
          }
          catch (NoSuchFileException ignore) {
            // A configured work tree that does not exist yet is compared as it stands.
            realPathCheck = newWorkDir;
          }

          if (!Objects.equals(newWorkDir, workDir) && !Objects.equals(realPathCheck, PathUtils.toRealPathNormalized(workDir))) {
            log.warn("gitDir for " + gitDir + " does not point back to " + workDir + " but to " + newWorkDir);

            boolean externalWorktree = (boolean) wtInfo.second;
            // An explicit core.worktree wins over the opened directory; otherwise the opened
            // directory is kept and the recorded one is ignored.
            if (externalWorktree) {
              /* worktree configured? Use this. */
              workDir = newWorkDir;
            }
            else {
              newWorkDir = workDir;
            }
          }
        }
        catch (IOException e) {
          log.warn(e);
        }
      }

      int repositoryFormatVersion = readFormatVersion(config);

      // With no caller work dir, the derived one is used only if it contains gitDir; otherwise
      // gitDir itself is the work dir, e.g. for bare repositories.
      if (workDir == null) {
        if (newWorkDir == null || !gitDir.startsWith(newWorkDir)) {
          workDir = gitDir;
        }
        else {
          workDir = newWorkDir;
        }
      }

      return new RepositoryLayout(workDir, gitDir, commonDir, newWorkDir, repoRoot, repositoryFormatVersion);
    }
    catch (SourceException e) {
      throw new RepositoryException(e);
    }
  }

  /**
   * Reads the given file, removes the prefix and resolves the rest against the file's directory. The normalized path
   * can now be resolved to further resolve the `.git` file.
   *
   * @throws RepositoryException if prefix is missing, file cannot be read or the path is malformed
   */
  private static Path readGitFilePointer(@NotNull Path gitFile, @NotNull String prefix) throws RepositoryException {
    // The trailing line ending is stripped so that it does not become part of the path.
    String content = readTextFile(gitFile, true);
    if (!content.startsWith(prefix)) {
      throw new RepositoryException("Missing prefix '" + prefix + "' in '" + gitFile + "'");
    }
    try {
      // Relative pointers resolve against the pointer file's directory; an absolute content
      // replaces it entirely when resolved.
      return gitFile.getParent().resolve(content.substring(prefix.length())).normalize();
    }
    catch (InvalidPathException e) {
      throw new RepositoryException(e);
    }
  }

  public static String readTextFile(@NotNull Path path, boolean unified) throws RepositoryException {
    try {
      String text = Files.readString(path, StandardCharsets.UTF_8);
      if (unified) {
        text = StringUtils.surround(text, "\r\n", false, true);
      }
      return text;
    }
    catch (IOException e) {
      throw new RepositoryException(e);
    }
  }

  private static int readFormatVersion(@NotNull GitConfigLayer config) throws SourceException {
    return config.getInt("core", null, "repositoryformatversion", 0);
  }

  public static Path commonDirOf(@NotNull RepositoryLayout pointer) {
    return pointer.commonDir;
  }

  private RepositoryLayout(@NotNull Path workDir, @NotNull Path gitDir, @NotNull Path commonDir,
                              @Nullable Path worktreeDir, @NotNull Path repoRoot, @Nullable Integer repositoryFormatVersion) {
    this.workDir = workDir;
    this.gitDir = gitDir;
    this.commonDir = commonDir;
    this.worktreeDir = worktreeDir;
    this.repoRoot = repoRoot;
    this.repositoryFormatVersion = repositoryFormatVersion;
  }

  /**
   * A repository is bare exactly when no work tree could be resolved.
   */
  public boolean isBare() {
    return worktreeDir == null;
  }

  /**
   * @return Top-level working directory.
   */
  @NotNull
  public Path getWorkDir() {
    return workDir;
  }

  /**
   * @return Per-worktree git directory, e.g. `.git` or `.git/worktrees/...`
   */
  @NotNull
  public Path getGitDir() {
    return gitDir;
  }

  /**
   * @return Shared location also used for other worktrees.
   */
  @NotNull
  public Path getCommonDir() {
    return commonDir;
  }

  /**
   * Worktree location (also called `GIT_WORK_TREE`).
   *
   * @return directory of worktree, is null if {@link #isBare()}.
   */
  @Nullable
  public Path getWorktreeDir() {
    return worktreeDir;
  }

  @NotNull
  public Path getRepoRoot() {
    return repoRoot;
  }

  /**
   * Read from `core.repositoryFormatVersion` or 0.
   */
  @Nullable
  public Integer getRepositoryFormatVersion() {
    return repositoryFormatVersion;
  }

  /**
   * Uses `core.bare`, `core.worktree` or the `gitdir` file.
   *
   * @return normalized worktree and whether it comes from `core.worktree`, or {@code null} if there is none
   */
  @Nullable
  private static Pair resolveWorktree(Path gitDir, @Nullable Path dir, @NotNull GitConfigLayer config) throws SourceException, RepositoryException {
    // core.bare=true means there is no work tree even if other hints exist.
    if (config.getValue("core", null, "bare") != null && config.getBoolean("core", "bare", false)) {
      return null;
    }

    String worktreeConfig = config.getValue("core", null, "worktree");
    if (worktreeConfig != null) {
      // A relative core.worktree is resolved against gitDir, e.g. "../src" from /r/.git gives
      // /r/src.
      return new Pair(gitDir.resolve(worktreeConfig).normalize(), true);
    }

    Path gitdirFile = gitDir.resolve("gitdir");

    if (Files.isRegularFile(gitdirFile)) {
      // A worktree's gitdir file names the work tree's .git file, so its parent is the work tree.
      return new Pair(readGitFilePointer(gitdirFile, "").getParent(), false);
    }

    /* A `.git` directory belongs to the directory containing it. */
    Path baseName = gitDir.getFileName();
    if (baseName != null && baseName.toString().equals(".git")) {
      return new Pair(dir != null ? dir : gitDir.getParent(), false);
    }

    return dir != null ? new Pair(dir, false) : null;
  }

  @NotNull
  private final Path workDir;

  /**
   * Git directory of this working tree, e.g. the `.git` subdirectory.
   */
  @NotNull
  private final Path gitDir;

  /**
   * Clone's git directory where most of the refs, etc. directories are found.
   */
  @NotNull
  private final Path commonDir;

  /**
   * Optional link denoting the top-level project being managed by this clone. This equivalent to `--work-tree`.
   */
  @Nullable
  private final Path worktreeDir;

  @NotNull
  private final Path repoRoot;

  private final Integer repositoryFormatVersion;
}
