package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git attributes that hold for one path of a working tree: the global attributes file
 * (core.attributesFile), the .gitattributes files from the root down to the path's directory and
 * info/attributes, in that order of rising precedence.
 */
public final class GitAttributes
{
  @NotNull
  private final AttributeFileList files;
  @NotNull
  private final AttributeLoader loader;

  /**
   * The attributes of a working tree path, read from the working tree files.
   */
  @NotNull
  public static GitAttributes forWorkTree(@NotNull FsPath path, @NotNull Repository6 repository) throws GitException
  {
    GitConfig config = GitConfig.forRepository(repository);
    return load(repository.getDirectory(), path, config.isIgnoreCase(), config.getEffectiveConfig(), repository.getFileSystem());
  }

  /**
   * The attributes of a path as the .gitattributes files of the given commit's tree set them; the
   * global file and info/attributes are read from the repository.
   */
  @NotNull
  public static GitAttributes forTree(@NotNull FsPath path, @NotNull Sha1Digest commitId, @NotNull Repository6 repository) throws GitException
  {
    Sha1Digest treeId = repository.getCommit(commitId).getTree();
    GitConfig config = GitConfig.forRepository(repository);
    boolean ignoreCase = config.isIgnoreCase();
    GitRepository handle = repository.getHandle();
    return create(repository.getDirectory(), path, ignoreCase, config.getEffectiveConfig(), repository.getFileSystem(), (directory, macros) -> {
      Pair entry = GitRepository.lookupFileEntry(directory.appendSegment(".gitattributes"), treeId, handle);
      if (entry == null)
      {
        return null;
      }
      return (PathFilter) GitRepository.readBlob(handle, (Sha1Digest) entry.first, in -> {
        try
        {
          return AttributeParser.parse(in, ignoreCase, macros);
        }
        catch (IOException e)
        {
          throw new GitException(e);
        }
      });
    });
  }

  /**
   * Same as {@link #forTree}.
   */
  @NotNull
  public static GitAttributes forCommit(@NotNull FsPath path, @NotNull Sha1Digest commitId, @NotNull Repository6 repository) throws GitException
  {
    return forTree(path, commitId, repository);
  }

  /**
   * @param path   the path whose directories' .gitattributes files are read
   * @param config the effective config; null skips the global attributes file
   */
  @NotNull
  public static GitAttributes load(@NotNull Path workingTreeDirectory,
                                   @NotNull FsPath path,
                                   boolean ignoreCase,
                                   @Nullable Config config,
                                   @NotNull ConfigContext configContext)
      throws GitException
  {
    return create(workingTreeDirectory, path, ignoreCase, config, configContext,
                  (directory, macros) -> parse(workingTreeDirectory.resolve(directory.toRelativeString()).resolve(".gitattributes"), ignoreCase, macros));
  }

  /**
   * Reads the .gitattributes file of a directory; null when there is none.
   */
  private interface AttributesFileReader
  {
    @Nullable
    PathFilter read(@NotNull FsPath directory, @Nullable MacroRegistry macros) throws IOException, GitException;
  }

  @NotNull
  private static GitAttributes create(@NotNull Path workingTreeDirectory,
                                      @NotNull FsPath path,
                                      boolean ignoreCase,
                                      @Nullable Config config,
                                      @NotNull ConfigContext configContext,
                                      @NotNull AttributesFileReader reader)
      throws GitException
  {
    try
    {
      // Macros may be defined only in the global file, the root .gitattributes and
      // info/attributes.
      MacroRegistry macros = new MacroRegistry();
      PathFilter global = config != null
          ? parse(GitConfigLayer.resolveCoreFile("attributesfile", "attributes", workingTreeDirectory, config, configContext), ignoreCase, macros)
          : null;
      PathFilter rootFile = reader.read(FsPath.ROOT, macros);
      PathFilter info = parse(GitRepository.resolveGitDirOrSelf(workingTreeDirectory, configContext).resolve("info/attributes"), ignoreCase, macros);
      AttributeMacros resolved = macros.build();

      AttributeFileList files = new AttributeFileList();
      files.addIfPresent(FsPath.ROOT, global != null ? PathFilter.mapKeys(global, resolved) : null);
      files.addIfPresent(FsPath.ROOT, rootFile != null ? PathFilter.mapKeys(rootFile, resolved) : null);
      for (FsPath directory : getDirectories(path))
      {
        PathFilter file = reader.read(directory, null);
        files.addIfPresent(directory, file != null ? PathFilter.mapKeys(file, resolved) : null);
      }
      files.addIfPresent(FsPath.ROOT, info != null ? PathFilter.mapKeys(info, resolved) : null);
      return new GitAttributes(files, ignoreCase);
    }
    catch (IOException e)
    {
      throw new GitException("Failed to read attributes for " + path + ".", e);
    }
  }

  private GitAttributes(@NotNull AttributeFileList files, boolean ignoreCase)
  {
    this.files = files;
    this.loader = new AttributeLoader(files, SubmoduleRef.DEFAULT, ignoreCase, true);
  }

  @NotNull
  public GitTextAttributes getAttributes(@NotNull FsPath path) throws IOException
  {
    return loader.getAttributes(path);
  }

  /**
   * The value of the eol attribute, for example "lf" or "crlf"; null when it is not given as a
   * value.
   */
  @Nullable
  public String getEol(@NotNull FsPath path) throws IOException
  {
    return getValue(path, "eol");
  }

  /**
   * The diff driver named by the diff attribute; null when the attribute is set, unset or not
   * given.
   */
  @Nullable
  public String getDiff(@NotNull FsPath path) throws IOException
  {
    return getValue(path, "diff");
  }

  /**
   * The LFS state of the path; null when the path is not under LFS.
   */
  @Nullable
  public FailureHandling getTextStatus(@NotNull FsPath path) throws IOException
  {
    return loader.lookup(path);
  }

  /**
   * The files are asked from the highest precedence down; the first one that gives the attribute
   * decides it, so the visit stops there.
   */
  @Nullable
  private String getValue(@NotNull FsPath path, @NotNull String name) throws IOException
  {
    String[] value = new String[1];
    KeyVisitor visitor = (state, traceSink) -> {
      if (!name.equals(state.getPath()))
      {
        return true;
      }
      PropertyValue v = state.getState();
      value[0] = v == null || v == PropertyValue.SET_VALUE || v == PropertyValue.UNSET_VALUE ? null : v.getOriginal();
      return false;
    };
    Set reported = new HashSet();
    for (int i = files.size() - 1; i >= 0; i--)
    {
      PathFilter file = files.getFile(i);
      if (file == null)
      {
        continue;
      }
      FsPath inDirectory = path.tryResolve(files.getAttributes(i));
      if (inDirectory == null || inDirectory.isRoot())
      {
        continue;
      }
      if (!file.matchPath(inDirectory.toRelativeString(), visitor, reported, null))
      {
        break;
      }
    }
    return value[0];
  }

  /**
   * The directories below the root that hold the path, from the top down.
   */
  @NotNull
  private static List<FsPath> getDirectories(@NotNull FsPath path)
  {
    List<FsPath> directories = new ArrayList<>();
    FsPath directory = path.getParent();
    while (directory != null && !directory.isRoot())
    {
      directories.add(directory);
      directory = directory.getParent();
    }
    Collections.reverse(directories);
    return directories;
  }

  @Nullable
  private static PathFilter parse(@Nullable Path file, boolean ignoreCase, @Nullable MacroRegistry macros) throws IOException
  {
    if (file == null || !Files.isRegularFile(file))
    {
      return null;
    }
    try (InputStream in = Files.newInputStream(file))
    {
      return AttributeParser.parse(in, ignoreCase, macros);
    }
  }
}
