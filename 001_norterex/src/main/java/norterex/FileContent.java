/*
 * Holds the location of one repository and opens its GitRepository lazily, keeping the open
 * instance until closeRepository drops it so the next getRepository call opens a fresh one.
 * getRepository and closeRepository are synchronized on this object, guarding the shared cached
 * instance. HEAD resolution and commit reads all go through getRepository, and release hands the
 * object back to the factory that made it. Callers are expected to check ensureValid first; the
 * public readers also assert that a work tree is present.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileContent {

  private static final Logger2 log = Log.getLogger( "deepgit.repository" );

  private final Path path;
  private final NodeFactory factory;
  @NotNull
  private final TreeChecker checker;
  private final Path gitDir;
  private final Path workTree;
  private final ConfigContext config;

  @Nullable
  private GitRepository repository;

  public static FileContent create(@NotNull Path path, @NotNull NodeFactory factory, @NotNull ConfigContext config, @Nullable Path workTree, @Nullable Path gitDir,
      @NotNull TreeChecker checker) {
    return new FileContent( path, factory, config, gitDir, workTree, checker );
  }

  public static @NotNull ConfigContext defaultConfig() {
    ConfigContext config = ConfigContext.of( null, null );
    return config;
  }

  private FileContent(@NotNull Path path, @NotNull NodeFactory factory, @NotNull ConfigContext config, @Nullable Path gitDir, @Nullable Path workTree, @NotNull TreeChecker checker) {
    this.path = path;
    this.factory = factory;
    this.checker = checker;
    this.gitDir = gitDir;
    this.workTree = workTree;
    this.config = config;
  }

  public synchronized void closeRepository() {
    if( repository != null ) {
      repository.close();
      repository = null;
    }
  }

  public void ensureValid() throws GitException {
    if( !isValid() ) {
      // The fresh Exception is passed only to record the caller's stack at trace level.
      log.trace( () -> "Repository '" + path + "' is not valid.", new Exception() );
      throw new GitException( "Repository '" + path + "' is not valid." );
    }
  }

  public synchronized @NotNull GitRepository getRepository() throws GitException {
    GitRepository gitRepository;
    Assertions.requireNotNull( workTree );
    try {
      // If opening throws, the field stays null and the next call tries again.
      if( repository == null ) {
        repository = GitRepository.openRepositoryWith( gitDir, workTree, config, checker, PackedRefsReader.DEFAULT );
      }
      gitRepository = repository;
    } catch( IllegalArgumentException e ) {
      throw new GitException( e );
    }
    return gitRepository;
  }

  public @Nullable Sha1Digest resolveHead() throws GitException {
    Assertions.requireNotNull( workTree );
    return resolveRevision( CommitRef3.HEAD );
  }

  public @NotNull Sha1Digest requireHead() throws GitException {
    Assertions.requireNotNull( workTree );
    Sha1Digest head = resolveHead();
    if( head == null ) {
      throw new GitException( "Could not resolve HEAD." );
    }
    return head;
  }

  public @NotNull Commit2 readCommit(@NotNull Sha1Digest key) throws GitException {
    Assertions.requireNotNull( workTree );
    Commit2 commit = getRepository().readTree( key );
    return commit;
  }

  public final void release() {
    factory.recycle( this );
  }

  private boolean isValid() {
    // A missing work tree makes the content invalid without consulting the repository.
    return workTree != null && GitRepository.isValidAdminDir( gitDir, workTree, config );
  }

  private @Nullable Sha1Digest resolveRevision(@NotNull NamedRef2 key) throws GitException {
    Assertions.requireNotNull( workTree );
    // A digest label resolves directly without opening the repository; every other key is read as
    // a CommitRef3 and resolved by its full name.
    if( key instanceof DigestLabel label ) {
      return label.getDigest();
    }
    return resolveRefName( ( (CommitRef3) key ).getFullName() );
  }

  private @Nullable Sha1Digest resolveRefName(@NotNull String refName) throws GitException {
    return getRepository().resolveRevision( CommitRef3.fromName( refName ) );
  }

}
