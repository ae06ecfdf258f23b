/*
 * Wraps one on-disk git repository, built on JGit, and adds static helpers for finding
 * repositories, reading files and blobs from trees, scanning reflogs and opening configs. An
 * instance is built around a RepositoryLayout, and initStorage then opens its ref store, object
 * database, filtered object reader, config and commit parser; most instance methods check the
 * shared thread guard before they touch that storage. Writes go straight to the object database
 * and are followed by reopen, which closes and rebuilds owned storage. Tracked instances are
 * registered in the static openRepositories map from construction until close. Derived copies
 * reuse the storage of the instance they come from and close only storage they opened themselves.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.errors.CorruptObjectException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.storage.file.WindowCacheConfig;
import org.eclipse.jgit.storage.file.WindowCacheStats;
import org.eclipse.jgit.util.GitDateFormatter;
import org.eclipse.jgit.util.SystemReader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitRepository implements Closeable {
  /**
   * Only the name is used: isWorkingTreeRoot requires a child entry with this name inside the
   * candidate directory.
   */
  public static final FsPath gitDirName = FsPath.fromPath(".git");
  private static final Logger2 log = Log.getLogger("norterex.core.repository");
  /**
   * Read by runWithTreeCheck when the caller passes null for verifyTrees.
   */
  private static final BooleanProperty verifyTreesDefault = new FetchTreesOnDemandProperty();
  public static final String zeroObjectId = ObjectId.zeroId().name();
  public static final Sha1Digest emptyBlobId = ObjectIds.fromObjectId(Constants.EMPTY_BLOB_ID);
  // open repositories, each mapped to an exception recording where it was opened
  private static final Map openRepositories = new CustomHashMap();
  private final @NotNull Path gitDir;
  /**
   * Filter handed to the object reader built in initStorage; ensureObjectsPresent asks it to
   * accept ids before any id is reported missing.
   */
  private final @NotNull TreeChecker partialFilter;
  private final @NotNull ConfigContext settings;
  /**
   * When true, the instance is put in openRepositories at construction and again on each reopen,
   * and close() asserts it.
   */
  private final boolean debugTracking;
  private final @NotNull PackedRefsReader packedRefsReader;
  /**
   * run() is called at the start of most instance methods; copies made by withObjectFilter and
   * createSnapshot hold this same object.
   */
  private final @NotNull ThreadBoundResource threadGuard;
  /**
   * Not final because relocateLayout replaces it, while gitDir keeps the value taken at
   * construction.
   */
  private @NotNull RepositoryLayout layout;
  /**
   * Cleared to null by closeStorage together with objectWriter and refStorage.
   */
  @NotNull RecoveringObjectReader objectStore;
  private @NotNull GitReplaceMap refDatabase;
  /**
   * Database used for inserts, prefix searches, type checks and the existence check in
   * isObjectStoreValid.
   */
  private @NotNull ObjectDatabase objectWriter;
  private @NotNull RefFileStore refStorage;
  private @NotNull CommitParser objectResolver;
  private @NotNull GitConfigLayer repoConfig;
  /**
   * Built last but one in initStorage and reloaded by flushState.
   */
  private @NotNull MailmapMapper stateManager;
  // true once initStorage has opened storage for this instance rather than taking it from another
  private boolean ownsStorage;

  /**
   * Changes process-wide JGit settings through system properties and an installed
   * WindowCacheConfig, so every repository in the process is affected. The stream threshold
   * property is in megabytes: 50 becomes 50 * 1048576 = 52,428,800 bytes. The product is an int,
   * so it stays in range only up to 2047.
   */
  public static void installGlobalSettings() {
    int thresholdMb = new StreamFileThresholdProperty().getValue();
    System.setProperty("jgit.windowCache.registerMBeanMonitoring", "false");
    System.setProperty("jgit.fs.disallowReadPipe", "true");
    WindowCacheConfig config = new WindowCacheConfig();
    config.setExposeStatsViaJmx(false);
    config.setStreamFileThreshold(thresholdMb * 1048576);
    if (!DebugFlags.isRelease()) System.setProperty("jgit.debugOpenPacks", "true");
    config.install();
    ConfiguredRenameDetector.registerSettings();
  }

  /**
   * Resolves a layout that may be missing, then opens and closes a full repository through
   * isValidAdminDir to check that the object store exists. Any GitException on the way yields
   * false, logged at debug level. Each call does real I/O, and findWorkingTree repeats it for
   * every ancestor directory.
   */
  public static boolean isRepository(@NotNull Path path, @NotNull ConfigContext settings) {
    if (path == null) reportNullArgument(0);
    if (settings == null) reportNullArgument(1);
    try {
      // the calls below throw GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      RepositoryLayout location = RepositoryLayout.openRepositoryAllowingMissing(path, settings.getDir(), true);
      return isValidAdminDir(location.getWorktreeDir(), location.getGitDir(), settings);
    } catch (GitException ex) {
      if (log.isDebugEnabled()) log.debug(ex.getMessage(), ex);

      return false;
    }
  }

  /**
   * Returns the worktree dir when the layout has one and the work dir otherwise, or null when the
   * admin dir does not validate. A GitException raised while resolving the layout is not caught
   * here.
   */
  public static @Nullable Path resolveGitDir(Path path, ConfigContext settings) {
    RepositoryLayout location = RepositoryLayout.openRepositoryAllowingMissing(path, settings.getDir(), true);
    Path worktreeDir = location.getWorktreeDir();
    if (!isValidAdminDir(worktreeDir, location.getGitDir(), settings)) return null;
    else return worktreeDir != null ? worktreeDir : location.getWorkDir();
  }

  /**
   * Lenient form of requireAdminDir that turns a GitException into null.
   */
  public static @Nullable Path findAdminDir(Path path, @NotNull Path gitDirHint) {
    if (gitDirHint == null) reportNullArgument(2);

    try {
      // the calls below throw GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      return requireAdminDir(path, gitDirHint);
    } catch (GitException ex) {
      if (log.isDebugEnabled()) log.debug("No admin directory at " + path + ": " + ex.getMessage(), ex);

      return null;
    }
  }

  /**
   * A layout with no git dir ends in IllegalStateException, because 4 is among the return-value
   * codes in reportNullArgument.
   */
  public static @NotNull Path requireAdminDir(Path path, @NotNull Path gitDirHint) {
    if (gitDirHint == null) reportNullArgument(3);

    Path adminDir = RepositoryLayout.openRepositoryAllowingMissing(path, gitDirHint, true).getGitDir();
    if (adminDir == null) reportNullArgument(4);

    return adminDir;
  }

  /**
   * Any failure to resolve the layout reads as "not bare", so a false result does not prove that a
   * repository exists.
   */
  public static boolean isBareRepository(@NotNull Path path, @NotNull Path gitDirHint) {
    if (path == null) reportNullArgument(5);
    if (gitDirHint == null) reportNullArgument(6);

    try {
      // the calls below throw GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      return RepositoryLayout.openRepositoryAllowingMissing(path, gitDirHint, true).isBare();
    } catch (GitException ex) {
      return false;
    }
  }

  /**
   * Walks up the directory chain and returns the first directory that isRepository accepts. For
   * /a/b/c it tries /a/b/c, then /a/b, /a and /, and returns null once getParent gives null.
   * Normalizing first removes "." and ".." segments, so "x/../y" is tried as "y". The recursion is
   * as deep as the path.
   */
  public static @Nullable Path findWorkingTree(@NotNull Path path, @NotNull ConfigContext settings) {
    if (path == null) reportNullArgument(7);
    if (settings == null) reportNullArgument(8);
    if (log.isDebugEnabled()) log.debug("Trying to find working tree at " + path);

    Path normalized = path.normalize();
    if (isRepository(normalized, settings)) {
      return normalized;
    } else {
      Path parent = normalized.getParent();
      return parent != null ? findWorkingTree(parent, settings) : null;
    }
  }

  /**
   * Accepts the found tree only when a gitDirName entry really exists inside it.
   */
  public static @Nullable Path findWorkingTreeRoot(@NotNull Path path, @NotNull ConfigContext settings) {
    if (path == null) reportNullArgument(9);
    if (settings == null) reportNullArgument(10);

    Path workTree = findWorkingTree(path, settings);
    return workTree != null && isWorkingTreeRoot(workTree, settings) ? workTree : null;
  }

  public static boolean isWorkingTreeRoot(Path path, ConfigContext settings) {
    return isRepository(path, settings) && Files.exists(path.resolve(gitDirName.getName()));
  }

  /**
   * A null id passes through as null; otherwise the result is that of applyReplacement.
   */
  public static @Nullable Sha1Digest resolveReplacement(@Nullable Sha1Digest id, @NotNull GitRepository repository) {
    if (repository == null) reportNullArgument(11);

    return id == null ? null : repository.applyReplacement(id);
  }

  /**
   * Takes the commit index cached for this repository's layout and a subtree walker built from the
   * current shallow commits.
   */
  public static NodeCacheDelegate createRevWalk(GitRepository repository) {
    NodeCache cache = NodeCacheRegistry.getInstance().getCommitIndex(repository.layout);
    return new NodeCacheDelegate(cache, SubtreeWalker.forSubtrees(repository.getShallowCommits()));
  }

  /**
   * Looks the path up in the commit's root tree and returns null when the file is absent.
   */
  public static @Nullable Object readFile(@NotNull FsPath path, @NotNull Commit2 commit, @NotNull GitRepository repository, @NotNull StreamReadCallback consumer) throws GitException {
    if (path == null) reportNullArgument(12);
    if (commit == null) reportNullArgument(13);
    if (repository == null) reportNullArgument(14);
    if (consumer == null) reportNullArgument(15);

    return readFileFromTree(path, commit.getTree(), repository, consumer, false);
  }

  /**
   * The id given here is used directly as the root tree; an absent file gives null.
   */
  public static @Nullable Object readFileFromCommit(@NotNull FsPath path, @NotNull Sha1Digest treeId, @NotNull GitRepository repository, @NotNull StreamReadCallback consumer) throws GitException {
    if (path == null) reportNullArgument(16);
    if (treeId == null) reportNullArgument(17);
    if (repository == null) reportNullArgument(18);
    if (consumer == null) reportNullArgument(19);

    return readFileFromTree(path, treeId, repository, consumer, false);
  }

  /**
   * Same lookup as readFileFromCommit, but an absent path or a directory entry throws
   * GitException.
   */
  public static @Nullable Object readFileOrFail(@NotNull FsPath path, @NotNull Sha1Digest treeId, @NotNull GitRepository repository, @NotNull StreamReadCallback consumer) throws GitException {
    if (path == null) reportNullArgument(20);
    if (treeId == null) reportNullArgument(21);
    if (repository == null) reportNullArgument(22);
    if (consumer == null) reportNullArgument(23);

    return readFileFromTree(path, treeId, repository, consumer, true);
  }

  /**
   * Non-recursive, strict lookup from the tree root. Returns a Pair of object id and file mode, or
   * null when there is no entry or the entry has no key.
   */
  public static @Nullable Pair lookupFileEntry(@NotNull FsPath path, @NotNull Sha1Digest treeId, @NotNull GitRepository repository) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
    if (path == null) reportNullArgument(24);
    if (treeId == null) reportNullArgument(25);
    if (repository == null) reportNullArgument(26);

    TreeEntryRef entry = repository.lookupTreeEntry(path, false, treeId, false);
    if (entry == null) {
      return null;
    } else {
      Sha1Digest key = entry.getKey();
      return key == null ? null : new Pair(key, entry.getMode());
    }
  }

  /**
   * Streams the blob through RawText.isBinary; readBlobNonNull makes a null result from the
   * callback an error.
   */
  public static boolean isBinaryBlob(@NotNull Sha1Digest blobId, @NotNull GitRepository repository) throws GitException {
    if (blobId == null) reportNullArgument(27);
    if (repository == null) reportNullArgument(28);
    return (Boolean) readBlobNonNull(repository, blobId, stream -> isBinary(stream));
  }

  /**
   * Always passes required=true on to readObject.
   */
  public static @Nullable Object readBlob(GitRepository repository, Sha1Digest blobId, @NotNull StreamReadCallback consumer) throws GitException {
    if (consumer == null) reportNullArgument(29);
    return repository.readObject(blobId, consumer, true);
  }

  /**
   * Turns a null callback result into an error, first through Assertions.requireNotNull and then
   * through the return-value check.
   */
  public static @NotNull Object readBlobNonNull(GitRepository repository, Sha1Digest blobId, @NotNull StreamReadCallback consumer) throws GitException {
    if (consumer == null) reportNullArgument(30);
    Object result = Assertions.requireNotNull(readBlob(repository, blobId, consumer));
    if (result == null) reportNullArgument(31);
    return result;
  }

  /**
   * Collects the old and then the new id of every reflog record, in reflog order. Null ids are
   * skipped and duplicates are kept, so a ref moved A to B and then B to C gives [A, B, B, C].
   */
  public static List collectRefTargets(@NotNull CommitRef3 ref, @NotNull GitRepository repository) {
    if (ref == null) reportNullArgument(32);
    if (repository == null) reportNullArgument(33);

    List targets = new ArrayList();
    Iterator iterator = repository.readReflog(ref.getFullName(), false).iterator();

    while(iterator.hasNext()) {
      ReflogRecord record = (ReflogRecord) iterator.next();
      Sha1Digest oldId = record.getOldId();
      Sha1Digest newId = record.getNewId();
      if (oldId != null) targets.add(oldId);

      if (newId != null) targets.add(newId);
    }

    return targets;
  }

  /**
   * Collects every old id from the reflogs of all refs except meta refs and refs/stash. It then
   * removes each id that is a parent of another collected commit, so only the tips of those chains
   * remain. Example: reflog old ids A and B, where B's parent is A, give {B}. An
   * IllegalArgumentException from ref handling is rethrown as GitException.
   */
  public static Set collectReachableObjects(GitRepository repository) throws GitException {
    Set result = new HashSet();

    try {
      Set<String> refNames = repository.listRefs().stream().map(ref -> (ref).getName()).collect(Collectors.toSet());
      for (String refName : refNames) {
        if (!CommitRef3.isMetaRef(CommitRef3.fromName(refName)) && !refName.equals("refs/stash")) {
          for (Object entry : repository.readReflog(refName, false)) {
            Sha1Digest oldId = ((ReflogRecord) entry).getOldId();
            if (oldId == null) continue;
            result.add(oldId);
          }
        }
      }
    } catch (IllegalArgumentException ex) {
      throw new GitException(ex);
    }

    // The loop runs over a copy because the parent removals change result while it is being
    // walked.
    for (Object candidate : new HashSet(result)) {
      try {
        repository.readTree((Sha1Digest) candidate).getParents().forEach(result::remove);
      } catch (GitException ex) {
        // objects that cannot be read as commits stay in the result
      }
    }

    return result;
  }

  /**
   * Matches on any reflog record whose new id equals id, read with complete=true, so a ref that
   * once pointed at id counts even after it has moved on.
   */
  public static boolean isRefPointingAt(@NotNull CommitRef3 ref, @NotNull Sha1Digest id, @NotNull GitRepository repository) {
    if (ref == null) reportNullArgument(34);
    if (id == null) reportNullArgument(35);
    if (repository == null) reportNullArgument(36);

    return repository.readReflog(ref.getFullName(), true).stream().anyMatch(record -> {
       return id.equals(((ReflogRecord) record).getNewId());
    });
  }

  public static @NotNull WritableConfig getGlobalConfig(ConfigContext settings) {
    WritableConfig config = WritableConfig.create(settings);
    if (config == null) reportNullArgument(37);

    return config;
  }

  public static @NotNull WritableConfig getSystemConfig(ConfigContext settings) {
    WritableConfig config = WritableConfig.createBare(settings);
    if (config == null) reportNullArgument(38);

    return config;
  }

  /**
   * When no working tree is found upward from path, the global config is returned instead of a
   * repository config.
   */
  public static @NotNull Config getRepositoryConfig(@NotNull Path path, @NotNull ConfigContext settings) {
    if (path == null) reportNullArgument(39);
    if (settings == null) reportNullArgument(40);

    Path workTree = findWorkingTree(path, settings);
    Path adminDir = workTree != null ? requireAdminDir(workTree, settings.getDir()) : null;
    if (workTree == null) return getGlobalConfig(settings);
    else {
      // adminDir is non-null here because workTree was found and requireAdminDir never returns
      // null.
      WritableConfig config = WritableConfig.openAt(adminDir, settings);
      if (config == null) reportNullArgument(41);

      return config;
    }
  }

  public static @NotNull WritableConfig openConfigAt(@NotNull Path path, @NotNull ConfigContext settings) {
    if (path == null) reportNullArgument(42);
    if (settings == null) reportNullArgument(43);
    WritableConfig config = WritableConfig.open(path, settings);
    if (config == null) reportNullArgument(44);

    return config;
  }

  public static GitRepository openRepository(@Nullable Path workTree, @Nullable Path adminDir, @NotNull ConfigContext settings) {
    if (settings == null) reportNullArgument(45);
    // Uses the default tree filter and packed-refs reader.
    return openRepositoryWith(workTree, adminDir, settings, TreeChecker.DEFAULT, PackedRefsReader.DEFAULT);
  }

  public static GitRepository openWithoutAdmin(@NotNull Path workTree, @NotNull ConfigContext settings) {
    if (workTree == null) reportNullArgument(46);
    if (settings == null) reportNullArgument(47);
    // With a null admin dir, openRepositoryWith derives the layout from the working tree.
    return openRepositoryWith(workTree, null, settings, TreeChecker.DEFAULT, PackedRefsReader.DEFAULT);
  }

  /**
   * With a working tree, the layout is opened from it; otherwise adminDir must be non-null and a
   * layout is built from it alone. The instance is bound to the calling thread, registered as
   * tracked, and given freshly opened storage, so the caller must close it.
   */
  public static GitRepository openRepositoryWith(@Nullable Path workTree, @Nullable Path adminDir, @NotNull ConfigContext settings, @NotNull TreeChecker filter, @NotNull PackedRefsReader packedRefsReader) {
    if (settings == null) reportNullArgument(48);
    if (filter == null) reportNullArgument(49);
    if (packedRefsReader == null) reportNullArgument(50);

    RepositoryLayout location = workTree != null ? RepositoryLayout.openRepository(workTree, settings.getDir()) : RepositoryLayout.createRepository(Assertions.requireNotNull(adminDir), null, settings.getDir());
    GitRepository repository = new GitRepository(location, filter, packedRefsReader, new ThreadBoundResource(location.getGitDir(), Thread.currentThread()), settings, true);
    repository.initStorage();
    return repository;
  }

  public static @NotNull GitRepository withObjectFilter(@NotNull GitRepository repository, @NotNull TreeChecker filter) {
    if (repository == null) reportNullArgument(51);
    if (filter == null) reportNullArgument(52);
    // The copy reuses the storage objects of the source without owning them. It is not tracked, so
    // calling close() on it fails its assertion; releaseResources is the path that applies.
    GitRepository copy = new GitRepository(repository.layout, filter, repository.packedRefsReader, repository.threadGuard, repository.settings, false);
    copy.objectWriter = repository.objectWriter;
    copy.objectStore = repository.objectStore;
    copy.refStorage = repository.refStorage;
    copy.objectResolver = repository.objectResolver;
    copy.repoConfig = repository.repoConfig;
    if (copy == null) reportNullArgument(53);

    return copy;
  }

  public static boolean isBinary(byte[] data) {
    return RawText.isBinary(data);
  }

  /**
   * Only the first length bytes of data are examined.
   */
  public static boolean isBinaryPrefix(byte[] data, int length) {
    return RawText.isBinary(data, length);
  }

  /**
   * SneakyThrows lets the wrapping GitException leave this method even though it is not declared.
   */
  @SneakyThrows
  public static boolean isBinary(InputStream stream) {
    try {
      return RawText.isBinary(stream);
    } catch (IOException | IllegalArgumentException ex) {
      throw new GitException(ex);
    }
  }

  /**
   * The stream is closed in finally; I/O errors, including a missing file, come out as
   * GitException.
   */
  public static boolean isBinaryFile(Path file) throws GitException {
    try {
      InputStream stream = Files.newInputStream(file);

      try {
        return isBinary(stream);
      } finally {
        stream.close();
      }
    } catch (IOException | IllegalArgumentException ex) {
      throw new GitException(ex);
    }
  }

  /**
   * Prints, for each still-registered repository, the stack trace captured where it was
   * constructed or last reopened.
   */
  public static void dumpOpenRepositories() {
    synchronized (openRepositories) {
      Iterator iterator = openRepositories.keySet().iterator();

      while (iterator.hasNext()) {
        GitRepository repository = (GitRepository) iterator.next();
        ((Exception) openRepositories.get(repository)).printStackTrace();
      }
    }
  }

  /**
   * Logs the pack files that JGit's window cache holds open, with the bytes cached per repository.
   */
  public static void dumpOpenPacks() {
    WindowCacheStats stats = WindowCacheStats.getStats();
    log.info("open pack files: " + stats.getOpenFileCount() + ", open bytes: " + stats.getOpenByteCount());
    for (Map.Entry<String, Long> entry : stats.getOpenByteCountPerRepository().entrySet()) {
      log.info("  " + entry.getKey() + ": " + entry.getValue() + " bytes");
    }
  }

  /**
   * Formats the ident's date in JGit's RAW format. A missing name or email throws GitException,
   * which SneakyThrows lets out undeclared.
   */
  @SneakyThrows
  public static String formatAuthorDate(PersonIdent2 ident) {
    if (ident.getName() != null && ident.getEmail() != null) return (new GitDateFormatter(GitDateFormatter.Format.RAW)).formatDate(ident.toPersonIdent());
    else throw new GitException("Can't write authorship with missing name or email.");
  }

  /**
   * Exactly one object must match: a prefix that hits no object or two objects throws
   * GitException. findObjectsByPrefix does not filter by type, so the single match may be any kind
   * of object.
   */
  public static @NotNull Sha1Digest resolveCommit(@NotNull String prefix, @NotNull GitRepository repository) throws GitException {
    if (prefix == null) reportNullArgument(54);
    if (repository == null) reportNullArgument(55);
    Set matches = new HashSet();
    repository.findObjectsByPrefix(prefix, matches);
    if (matches.size() != 1) throw new GitException("Could not find commit for " + prefix);
    else {
      Sha1Digest id = (Sha1Digest) matches.iterator().next();
      if (id == null) reportNullArgument(56);

      return id;
    }
  }

  /**
   * Opens a complete tracked repository, runs the format check in initStorage, and asks whether
   * the objects directory exists; the repository is closed in finally. A GitException anywhere
   * counts as invalid and is logged at debug level.
   */
  public static boolean isValidAdminDir(@Nullable Path workTree, @Nullable Path adminDir, @NotNull ConfigContext settings) {
    if (settings == null) reportNullArgument(59);

    try {
      // the calls below throw GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      GitRepository repository = openRepository(workTree, adminDir, settings);

      try {
        return repository.isObjectStoreValid();
      } finally {
        repository.close();
      }
    } catch (GitException ex) {
      log.debug(ex.getMessage(), ex);
      return false;
    }
  }

  /**
   * Throwing form of isValidAdminDir: open failures propagate, and a missing object store becomes
   * its own GitException.
   */
  public static void checkAdminDir(@Nullable Path workTree, @Nullable Path adminDir, @NotNull ConfigContext settings) throws GitException {
    if (settings == null) reportNullArgument(60);
    GitRepository repository = openRepository(workTree, adminDir, settings);

    try {
      if (!repository.isObjectStoreValid()) throw new GitException(".git-admin does not look valid");
    } finally {
      repository.close();
    }

  }

  /**
   * Delegates to JGit's SystemReader path check. A rejected path is logged as a warning and
   * reported as false.
   */
  public static boolean isPathValid(FsPath path) {
    try {
      SystemReader.getInstance().checkPath(path.toRelativeString());
      return true;
    } catch (CorruptObjectException ex) {
      log.warn(ex.getMessage());
      return false;
    }
  }

  public static MessageDigest newDigest() {
    return Constants.newMessageDigest();
  }

  public static byte[] blobTypeBytes() {
    return Constants.encodedTypeString(3);
  }

  /**
   * sizeHint only sizes the first buffer. IOException escapes undeclared through SneakyThrows.
   */
  @SneakyThrows
  public static ByteBuffer readStream(InputStream stream, int sizeHint) {
    return org.eclipse.jgit.util.IO.readWholeStream(stream, sizeHint);
  }

  /**
   * Both user.name and user.email must be set, otherwise the result is null. The JGit PersonIdent
   * built here carries the current time.
   */
  public static @Nullable PersonIdent2 readUserIdentity(GitRepository repository) {
    WritableConfig config = repository.getConfig();
    String name = config.getValue("user", null, "name");
    if (name == null) return null;
    else {
      String email = config.getValue("user", null, "email");
      if (email == null) return null;
      else {
        return PersonIdent2.fromPersonIdent(new PersonIdent(name, email));
      }
    }
  }

  /**
   * Returns the common dir of the layout found at path, or path itself when resolution throws
   * RepositoryException.
   */
  public static @NotNull Path resolveGitDirOrSelf(@NotNull Path path, @NotNull ConfigContext settings) {
    if (path == null) reportNullArgument(62);
    if (settings == null) reportNullArgument(63);
    Path commonDir;
    try {
      // the call below throws RepositoryException undeclared; this keeps the catch clause valid
      if (false) throw (RepositoryException) null;
      commonDir = RepositoryLayout.openRepositoryAllowingMissing(path, settings.getDir(), true).getCommonDir();
    } catch (RepositoryException ex) {
      if (path == null) reportNullArgument(65);

      return path;
    }
    if (commonDir == null) reportNullArgument(64);

    return commonDir;
  }

  /**
   * A null verifyTrees is taken from the global property. When trees are not verified, the task
   * runs on a copy whose filter wraps this repository's filter. That copy owns no storage at
   * first, but if the task writes objects, reopen gives it storage of its own, and finally closes
   * it. A GitException whose root cause is a missing object is replaced by a message naming the
   * operation.
   */
  public static Object runWithTreeCheck(@NotNull GitRepository repository, @NotNull String operationName, @Nullable Boolean verifyTrees, @NotNull RepositoryCallable task) throws GitException {
    if (repository == null) reportNullArgument(66);
    if (operationName == null) reportNullArgument(67);
    if (task == null) reportNullArgument(68);

    if (verifyTrees == null) verifyTrees = verifyTreesDefault.getValueSynchronized();
    // repository is reassigned here so that the finally block tests the copy's ownsStorage, not
    // the caller's.
    if (!verifyTrees) repository = withObjectFilter(repository, TreeChecker.wrap(repository.partialFilter));

    try {
      return task.run(repository);
    } catch (GitException ex) {
      if (isMissingObject(ex)) throw new GitException("Missing 'tree' objects", "For partial clones, " + operationName + " currently requires all tree-objects to be present.\n\nIf this is no partial clone, this indicates a repository corruption. You should try to reclone the repository.");
      throw ex;
    } finally {
      if (!verifyTrees && repository.ownsStorage) repository.closeStorage();
    }
  }

  public static @Nullable OperationInProgress readSequencerAction(Path adminDir) {
    Path todoFile = adminDir.resolve("sequencer/todo");
    if (!Files.isRegularFile(todoFile)) return null;
    else {
      List<String> lines;

      try {
        lines = Files.readAllLines(todoFile);
      } catch (IOException ex) {
        log.warn(ex.getMessage());
        return null;
      }

      if (lines.size() < 1) return null;
      String action = lines.get(0);
      int separatorIndex = StringUtils.indexOfAny(action, " \t\r\n");
      // A separator at index 0 leaves the line whole, so " pick" does not match; -1, meaning no
      // separator, also keeps the whole line.
      if (separatorIndex >= 1) action = action.substring(0, separatorIndex);
      if ("pick".equals(action)) return OperationInProgress.CHERRY_PICKING_COMMITTED;
      else if ("revert".equals(action)) return OperationInProgress.REVERTING_COMMITTED;
      else return null;
    }
  }

  /**
   * Storage fields stay unset: the caller must either call initStorage or copy them from another
   * instance. For tracked instances, the Exception stored in openRepositories captures the
   * construction stack, with the git dir as its message.
   */
  private GitRepository(@NotNull RepositoryLayout layout, @NotNull TreeChecker partialFilter, @NotNull PackedRefsReader packedRefsReader, @NotNull ThreadBoundResource threadGuard, @NotNull ConfigContext settings, boolean debugTracking) {
    if (layout == null) reportNullArgument(69);
    if (partialFilter == null) reportNullArgument(70);
    if (packedRefsReader == null) reportNullArgument(71);
    if (threadGuard == null) reportNullArgument(72);
    if (settings == null) reportNullArgument(73);

    this.gitDir = layout.getGitDir();
    this.partialFilter = partialFilter;
    this.settings = settings;
    this.debugTracking = debugTracking;
    this.layout = layout;
    this.packedRefsReader = packedRefsReader;
    this.threadGuard = threadGuard;
    if (debugTracking) synchronized (openRepositories) {
      openRepositories.put(this, new Exception(this.gitDir.toString()));
    }

  }

  /**
   * Only tracked instances may be closed this way. Storage is released before the instance leaves
   * the registry.
   */
  @Override
  public final void close() {
    Assertions.assertTrue(this.debugTracking);
    this.releaseResources();
    synchronized (openRepositories) {
      openRepositories.remove(this);
    }
  }

  public final @NotNull Path getGitDir() {
    Path result = this.layout.getGitDir();
    if (result == null) reportNullArgument(74);

    return result;
  }

  @NotNull
  public final Path getCommonDir() {
    Path result = this.layout.getCommonDir();
    if (result == null) reportNullArgument(75);

    return result;
  }

  public final @Nullable Path getWorkTree() {
    return this.layout.getWorktreeDir();
  }

  /**
   * The thread guard is checked even though only a field is read.
   */
  public final ConfigContext getOptions() {
    this.getThreadGuard().run();
    return this.settings;
  }

  public final @NotNull TreeChecker getObjectFilter() {
    TreeChecker filter = this.partialFilter;
    if (filter == null) reportNullArgument(76);

    return filter;
  }

  public final Path getWorkTreeOrGitDir() {
    Path workTree = this.getWorkTree();
    return workTree != null ? workTree : this.getGitDir();
  }

  /**
   * Reads without the full flag, through the filtered object store.
   */
  public final CommitData readCommit(Sha1Digest id) throws MissingObjectException2 {
    return this.readCommitObject(id, false, true);
  }

  public final @Nullable CommitData tryReadCommit(Sha1Digest id) {
    try {
      return this.readCommitObject(id, false, true);
    } catch (MissingObjectException2 ex) {
      return null;
    }
  }

  /**
   * Like readTree, except that a missing object gives null; other read errors still propagate.
   */
  public final @Nullable Commit2 tryReadTree(Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException, UnexpectedTypeException {
    try {
      return this.readFullCommit(id);
    } catch (MissingObjectException2 ex) {
      return null;
    }
  }

  public final @NotNull Commit2 readTree(@NotNull Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
    if (id == null) reportNullArgument(77);

    Commit2 commit = this.readFullCommit(id);
    if (commit == null) reportNullArgument(78);

    return commit;
  }

  /**
   * Same as readTree: reads the commit with the given id.
   */
  public final @NotNull Commit2 readTreeObject(@NotNull Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
    return this.readTree(id);
  }

  public final boolean hasObject(@NotNull Sha1Digest id) {
    if (id == null) reportNullArgument(79);
    // True only when the id can be read as a commit through readCommitObject.
    return this.tryReadCommit(id) != null;
  }

  /**
   * Runs the handler against this repository's objects and returns its result.
   */
  public final <T> T query(@NotNull ContentHandler<T> handler) {
    return handler.handle(this::hasObject);
  }

  /**
   * Returns the id of the commit that peelToTarget resolves. If the object is missing, the input
   * id is returned unchanged instead of failing.
   */
  public final @NotNull Sha1Digest applyReplacement(@NotNull Sha1Digest id) {
    if (id == null) reportNullArgument(80);
    Sha1Digest replacement;
    try {
      replacement = this.peelToTarget(id);
    } catch (MissingObjectException2 ex) {
      if (id == null) reportNullArgument(82);

      return id;
    }

    if (replacement == null) reportNullArgument(81);
    return replacement;
  }

  /**
   * Goes through resolveRefToCommit and so applies applyReplacement, unlike getHeadId, which
   * returns the raw object id of the HEAD ref.
   */
  public final @Nullable Sha1Digest resolveHead() {
    return resolveRevision(CommitRef3.HEAD);
  }

  public final @Nullable Sha1Digest getHeadId() {
    Ref head = this.getRef("HEAD");
    return head != null ? head.getObjectId() : null;
  }

  public final @NotNull Sha1Digest requireHead() throws GitException {
    Sha1Digest headId = this.resolveHead();
    if (headId == null) throw new GitException("Could not resolve HEAD.");
    if (headId == null) reportNullArgument(83);

    return headId;
  }

  /**
   * A DigestLabel returns its digest without any lookup. Every other ref is cast to CommitRef3 and
   * resolved by full name, so another NamedRef2 type fails the cast.
   */
  public final @Nullable Sha1Digest resolveRevision(@NotNull NamedRef2 ref) {
    if (ref == null) reportNullArgument(84);
    if (ref instanceof DigestLabel) return ((DigestLabel) ref).getDigest();
    else {
      return this.resolveRefToCommit(((CommitRef3) ref).getFullName());
    }
  }

  public final @NotNull Sha1Digest resolveRevisionOrFail(@NotNull NamedRef2 ref) throws GitException {
    if (ref == null) reportNullArgument(85);
    Sha1Digest id = this.resolveRevision(ref);
    if (id == null) throw new GitException("Could not resolve commit '" + ref.getName() + "'.");
    if (id == null) reportNullArgument(86);

    return id;
  }

  /**
   * INDEX has no tree id and gives null. A commit id or commit ref is resolved to its commit, and
   * that commit's root tree is returned; a ref with neither throws.
   */
  public final @Nullable Sha1Digest resolveTreeRef(@NotNull TreeRef treeRef) throws GitException {
    if (treeRef == null) reportNullArgument(87);
    if (treeRef == TreeRef.INDEX) return null;
    else if (treeRef.getCommitId() != null) return this.readTree(treeRef.getCommitId()).getTree();
    else if (treeRef.getCommitRef() != null) return this.readTree(this.resolveRevisionOrFail(treeRef.getCommitRef())).getTree();
    else throw new GitException("Unknown tree ref " + treeRef);
  }

  public final @NotNull Path requireWorkTree() {
    Path workTree = Assertions.requireNotNull(this.getWorkTree());
    if (workTree == null) reportNullArgument(88);

    return workTree;
  }

  /**
   * Taken from the per-worktree git dir, not the common dir.
   */
  public final @NotNull Path getIndexFile() {
    Path indexFile = this.getGitDir().resolve("index");
    if (indexFile == null) reportNullArgument(89);

    return indexFile;
  }

  public final boolean isBare() {
    return this.getWorkTree() == null;
  }

  /**
   * Visits remotes in sorted order and returns true at the first one that has promisor=true or a
   * partialclonefilter value. With no remotes the loop exits at once with false.
   */
  public final boolean hasPartialClone() throws SourceException {
    WritableConfig config = this.getConfig();
    Iterator iterator = CollectionUtils.sortedNaturalCopy(config.getSubsectionNames("remote")).iterator();

    String remote;
    do {
      if (!iterator.hasNext()) return false;
      remote = (String) iterator.next();
    } while (!config.getBoolean("remote", remote, "promisor", false) && config.getValue("remote", remote, "partialclonefilter") == null);

    return true;
  }

  /**
   * Checks first whether every id is present, then gives the partial filter a chance to accept the
   * set. After that it scans ids in hex order and throws for the first one still absent, adding a
   * fetch hint when the repository is a partial clone. If the scan finds nothing missing, it logs
   * that the objects appeared late and returns.
   */
  public final void ensureObjectsPresent(@NotNull Set ids) throws GitException {
    if (ids == null) reportNullArgument(90);

    if (!TreeChecker.matchesAll(ids, this)) {
      if (this.partialFilter.matches(ids, this)) return;
      Iterator iterator = CollectionUtils.sortedCopy(ids, HexIdComparator.INSTANCE).iterator();

      Sha1Digest id;
      do {
        if (!iterator.hasNext()) {
          log.warn("Some objects were temporarily not present, but now they are.");
          return;
        }

        id = (Sha1Digest) iterator.next();
      } while (this.hasObjectOfType(id, (ObjectType) null));

      throw new GitException("Missing blob " + id, this.hasPartialClone() ? "Not all objects (blobs) could be fetched from the server." : null);
    }
  }

  public final Object runWithCopy(@NotNull RepositoryCallable task) throws GitException {
    if (task == null) reportNullArgument(91);
    // The snapshot shares this repository's writer, refs and config, but reads through its own
    // reader with the default filter.
    GitRepository copy = this.createSnapshot();

    Object result;
    try {
      result = task.run(copy);
    } finally {
      // The snapshot is dropped from the open-repository registry; storage it shares stays open
      // because this repository still owns it, only storage the snapshot opened itself is closed.
      openRepositories.remove(copy);
      if (copy.ownsStorage) copy.closeStorage();
    }

    return result;
  }

  /**
   * The offset is in minutes: at UTC+2 the zone offset is 7,200,000 ms, which divided by 60000
   * gives 120. Unlike readUserIdentity, the name or email can be null here.
   */
  public final PersonIdent2 createDefaultIdent() {
    WritableConfig config = this.getConfig();
    Date now = new Date();
    int offsetMinutes = TimeZone.getDefault().getOffset(now.getTime()) / 60000;
    return new PersonIdent2(config.getValue("user", null, "name"), config.getValue("user", null, "email"), now, offsetMinutes);
  }

  /**
   * Rebuilds layout and storage so objects just written become visible, then records a fresh
   * open-site trace for a tracked instance.
   */
  public final void reopen() {
    this.relocateLayout();
    // Putting the same key again replaces the earlier stack trace with one taken at this reopen.
    if (this.debugTracking) synchronized (openRepositories) {
      openRepositories.put(this, new Exception(this.gitDir.toString()));
    }
  }

  public @NotNull RepositoryLayout getLayout() {
    RepositoryLayout result = this.layout;
    if (result == null) reportNullArgument(92);

    return result;
  }

  public @NotNull TreeEntryReader newObjectReader() {
    this.threadGuard.run();
    // Each call wraps the shared object store in a new caching reader.
    CachingObjectReader reader = new CachingObjectReader(this.objectStore);
    return new TreeFetchOperation(reader, this, this.threadGuard);
  }

  public @NotNull TreeWalk newObjectIterator(boolean recursive, Sha1Digest... ids) {
    this.threadGuard.run();
    // Null ids are dropped before the walk, so (a, null, b) walks [a, b].
    return new MergedTreeWalk(Arrays.stream(ids).filter(id -> {
      return id != null;
    }).toArray(size -> new Sha1Digest[size]), this.objectStore, recursive, false, this.threadGuard);
  }

  public @NotNull TreeWalkable newObjectStream(@NotNull Sha1Digest id) {
    if (id == null) reportNullArgument(93);
    return new TreeWalkImpl(id, this.objectStore, 16, this.threadGuard);
  }

  /**
   * Checks that the id is present first, which can throw "Missing blob", then reads the object as
   * a blob and returns whatever the consumer returns.
   */
  public @Nullable Object readObject(Sha1Digest id, @NotNull StreamReadCallback consumer, boolean required) throws GitException {
    if (consumer == null) reportNullArgument(94);

    this.threadGuard.run();
    this.ensureObjectsPresent(Collections.singleton(id));
    BlobObject blob = (BlobObject) this.objectStore.read(id, ObjectType.blob);
    return blob.read(consumer);
  }

  /**
   * Asks the object database directly, without the partial-clone filter used by objectStore.
   */
  public boolean hasObjectOfType(@NotNull Sha1Digest id, @Nullable ObjectType type) throws RepositoryException {
    if (id == null) reportNullArgument(95);

    this.threadGuard.run();
    return this.objectStore.getObjectDatabase().hasObject(id, type);
  }

  /**
   * Unlike readObject, no presence check runs before the read.
   */
  public @NotNull BlobContent openBlobStream(@NotNull Sha1Digest id) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
    if (id == null) reportNullArgument(96);

    this.threadGuard.run();
    BlobObject blob = (BlobObject) this.objectStore.read(id, ObjectType.blob);
    return new ObjectLoaderAdapter(this, blob);
  }

  /**
   * The search always starts at the tree root.
   */
  public @Nullable TreeEntryRef lookupTreeEntry(@NotNull FsPath path, boolean recursive, @NotNull Sha1Digest treeId, boolean lenient) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
    if (path == null) reportNullArgument(97);
    if (treeId == null) reportNullArgument(98);

    this.threadGuard.run();
    return ObjectResolver.findEntry(path, FsPath.ROOT, recursive, lenient, treeId, new TreeEntryWalker(16), this.objectStore);
  }

  /**
   * The first supplier builds a new ObjectSizeProvider each time it is invoked. maxCount is passed
   * before threshold, the reverse of this method's parameter order.
   */
  public @NotNull ConfiguredRenameDetector getSizeProvider(int threshold, int maxCount) {
    this.threadGuard.run();
    return new ConfiguredRenameDetector(() -> {
       return new ObjectSizeProvider(this);
    }, this.getConfig(), maxCount, threshold, () -> {
       return this.threadGuard;
    });
  }

  /**
   * useObjectStore picks the filtered object store; otherwise reads go straight to the object
   * database through DatabaseSource.
   */
  public @NotNull CommitData readCommitObject(Sha1Digest id, boolean full, boolean useObjectStore) throws MissingObjectException2 {
    this.threadGuard.run();
    CommitData commit = this.objectResolver.readCommit(id, useObjectStore ? this.objectStore : new DatabaseSource(this.objectWriter), full);
    if (commit == null) reportNullArgument(99);

    return commit;
  }

  /**
   * If id names an object of another type, it is read as a tag. When that tag's getAuthor() equals
   * ObjectType.commit, the full commit at its getCommitter() id is read. Only one level is
   * followed, and any type error on the way rethrows the original exception, so the caller sees
   * the error for the id it passed.
   */
  public @NotNull Commit2 readFullCommit(Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
    this.threadGuard.run();

    Commit2 commit;
    try {
      commit = this.objectResolver.readFullCommit(id, this.objectStore, false);
    } catch (UnexpectedTypeException ex) {
      // the id may name a tag; retry with the commit it points to
      Commit2 target;
      try {
        SignedCommit tag = this.objectResolver.readTag(id, this.objectStore);
        if (tag.getAuthor() != ObjectType.commit) throw ex;
        target = this.objectResolver.readFullCommit(tag.getCommitter(), this.objectStore, false);
      } catch (UnexpectedTypeException nested) {
        throw ex;
      }
      if (target == null) reportNullArgument(101);
      return target;
    }

    if (commit == null) reportNullArgument(100);
    return commit;
  }

  public @NotNull SignedCommit readObjectInfo(@NotNull Sha1Digest id) throws CorruptObjectException2, InvalidObjectIdException, MissingObjectException2, UnexpectedTypeException {
    if (id == null) reportNullArgument(102);

    this.threadGuard.run();
    SignedCommit info = this.objectResolver.readTag(id, this.objectStore);
    if (info == null) reportNullArgument(103);

    return info;
  }

  /**
   * Returns the id carried by the commit that the resolver reads, which may differ from the input.
   */
  public @NotNull Sha1Digest peelToTarget(@NotNull Sha1Digest id) throws MissingObjectException2 {
    if (id == null) reportNullArgument(104);
    this.threadGuard.run();
    Sha1Digest target = this.objectResolver.readCommit(id, this.objectStore, false).getId();
    if (target == null) reportNullArgument(105);

    return target;
  }

  /**
   * Only whole bytes can be matched in the database, so an odd prefix is shortened by one digit
   * for the lookup. "abc" searches with byte 0xab, and each candidate is then kept only when its
   * hex starts with "abc". Ids gather in the caller's set, so repeats count once.
   */
  public void findObjectsByPrefix(@NotNull String prefix, @NotNull final Set result) throws RepositoryException {
    if (prefix == null) reportNullArgument(106);
    if (result == null) reportNullArgument(107);

    this.threadGuard.run();
    int length = prefix.length();
    // whole bytes only; the full prefix is checked on each candidate
    String evenPrefix = length % 2 == 1 ? prefix.substring(0, length - 1) : prefix;
    this.objectWriter.readObjectData(GitTextUtils.hexToBytes(evenPrefix), (candidate) -> {
      Sha1Digest id = (Sha1Digest) candidate;
      if (id.toHexString().startsWith(prefix)) result.add(id);
    });
  }

  public @NotNull Set<Sha1Digest> getShallowCommits() {
    this.threadGuard.run();
    // Loaded from the git dir again on every call.
    Set shallowIds = ShallowCommits.load(this.getGitDir()).getShallowIds();
    if (shallowIds == null) reportNullArgument(108);

    return shallowIds;
  }

  /**
   * The id is computed from the content before the insert. Every call reopens the repository, so
   * the new blob is visible to later reads.
   */
  public @NotNull Sha1Digest writeBlob(byte[] content) throws GitException {
    this.threadGuard.run();
    Sha1Digest id = GitObject.hash(ObjectType.blob, content);
    BlobObject blob = new BlobObject(id, content.length, content, null, this.threadGuard);
    this.objectWriter.insertObject(blob);
    this.reopen();
    if (id == null) reportNullArgument(109);

    return id;
  }

  /**
   * Each entry is a CacheKey holding the name bytes, object id and file mode, in that order. When
   * a tree with the same hash is already stored, nothing is inserted and no reopen happens.
   */
  public @NotNull Sha1Digest writeTree(List entries) throws GitException {
    this.threadGuard.run();
    TreeEntryBuilder builder = new TreeEntryBuilder();
    Iterator iterator = entries.iterator();

    while (iterator.hasNext()) {
      CacheKey entry = (CacheKey) iterator.next();
      builder.addEntry((byte[]) entry.first, (GitFileMode) entry.third, (Sha1Digest) entry.second);
    }

    byte[] content = builder.toByteArray();
    Sha1Digest id = GitObject.hash(ObjectType.tree, content);
    if (this.objectWriter.hasObject(id, ObjectType.tree)) {
      if (id == null) reportNullArgument(110);
      return id;
    } else {
      RawObjectLoader tree = new RawObjectLoader(id, ObjectType.tree, content);
      this.objectWriter.insertObject(tree);
      this.reopen();
      if (id == null) reportNullArgument(111);

      return id;
    }
  }

  /**
   * A missing author or committer falls back to the configured user. If either one is still null,
   * the commit is refused. As with trees, an existing commit with the same hash skips the insert
   * and the reopen.
   */
  public @NotNull Sha1Digest writeCommit(@NotNull Sha1Digest treeId, @NotNull List parents, @Nullable PersonIdent2 author, @Nullable PersonIdent2 committer, @NotNull String message) throws GitException {
    if (treeId == null) reportNullArgument(112);
    if (parents == null) reportNullArgument(113);
    if (message == null) reportNullArgument(114);
    this.threadGuard.run();
    if (author == null) author = readUserIdentity(this);

    if (committer == null) committer = readUserIdentity(this);

    if (author != null && committer != null) {
      byte[] content = (new CommitWriter()).write(treeId, new ArrayList(parents), author, committer, message);
      Sha1Digest id = GitObject.hash(ObjectType.commit, content);
      if (this.objectWriter.hasObject(id, ObjectType.commit)) {
        if (id == null) reportNullArgument(115);

        return id;
      } else {
        RawObjectLoader commit = new RawObjectLoader(id, ObjectType.commit, content);
        this.objectWriter.insertObject(commit);
        this.reopen();
        if (id == null) reportNullArgument(116);

        return id;
      }
    } else {
      throw new GitException("user.name and/or user.email configuration is missing");
    }
  }

  public @NotNull List<Ref> listRefs() throws RepositoryException {
    this.threadGuard.run();
    // The refs are read from disk each time, and the caller gets a new list copied from that
    // snapshot.
    RefTable snapshot = this.refStorage.readAllRefs();
    return new ArrayList(snapshot.added);
  }

  public int getLooseRefCount() throws RepositoryException {
    this.threadGuard.run();
    // The last count of the ref table is the number of loose ref files.
    return this.refStorage.readAllRefs().maxSimilarity;
  }

  public Ref getRef(@NotNull String name) {
    if (name == null) reportNullArgument(117);
    return this.refStorage.resolveRef(name);
  }

  /**
   * Without a HEAD ref the result is (id from resolveRefId, or null when includeUnborn is false;
   * null). A symbolic HEAD pointing elsewhere gives the branch and its id after applyReplacement;
   * for example HEAD pointing at refs/heads/main at X gives (main, X'). A detached HEAD gives
   * (null, raw id).
   */
  public final @NotNull Pair2<CommitRef3, Sha1Digest> readHeadState(boolean includeUnborn) throws RepositoryException {
    Ref head = this.getRef("HEAD");
    if (head == null) return new Pair2<>(includeUnborn ? this.refStorage.resolveRefId("HEAD") : null, null);
    else {
      Ref target = head.resolve();
      Sha1Digest id;
      if (head.isSymbolic() && !target.equals(head)) {
        String name = target.getName();
        id = this.applyReplacement(target.getObjectId());
        return new Pair2<>(CommitRef3.fromName(name), id);
      } else {
        id = target.getObjectId();
        return new Pair2<>(null, id);
      }
    }
  }

  /**
   * The store returns the entries together with problem strings, and each problem is logged as a
   * warning. A ref without a reflog gives an empty list, also with a warning.
   */
  public @NotNull List readReflog(String refName, boolean complete) {
    Pair reflog = this.refStorage.readReflog(refName, complete);
    if (reflog == null) {
      log.warn("No reflog for " + refName);
      List result = Collections.emptyList();
      if (result == null) reportNullArgument(118);

      return result;
    } else {
      Iterator iterator = ((List) reflog.second).iterator();

      while (iterator.hasNext()) {
        String problem = (String) iterator.next();
        log.warn(problem);
      }

      final List result = (List) reflog.first;
      if (result == null) reportNullArgument(119);

      return result;
    }
  }

  /**
   * The config loads on first use; later calls reuse the loaded layer.
   */
  public @NotNull WritableConfig getConfig() {
    this.repoConfig.loadIfNeeded();
    GitConfigLayer result = this.repoConfig;
    if (result == null) reportNullArgument(120);

    return result;
  }

  public @Nullable OperationInProgress getRepositoryState() {
    Path workTree = this.layout.getWorktreeDir();
    if (workTree == null) return null;
    else {
      Path adminDir = this.layout.getGitDir();
      if (Files.isRegularFile(workTree.resolve(".dotest"))) return OperationInProgress.REBASING_REBASING;
      else if (pathExists(adminDir, ".dotest-merge")) return OperationInProgress.REBASING_INTERACTIVE;
      else if (!pathExists(adminDir, "rebase-apply/rebasing") && !pathExists(adminDir, "rebase-apply/applying") && !pathExists(adminDir, "rebase-apply")) {
        if (pathExists(adminDir, "rebase-merge/interactive")) return OperationInProgress.REBASING_INTERACTIVE;
        else if (pathExists(adminDir, "rebase-merge")) return OperationInProgress.REBASING_MERGE;
        else if (pathExists(adminDir, "MERGE_HEAD")) return OperationInProgress.MERGING;
        else if (pathExists(adminDir, "BISECT_LOG")) return OperationInProgress.BISECTING;
        else if (pathExists(adminDir, "CHERRY_PICK_HEAD")) return OperationInProgress.CHERRY_PICKING;
        else if (pathExists(adminDir, "REVERT_HEAD")) return OperationInProgress.REVERTING;
        else if (pathExists(adminDir, "sequencer/todo")) return readSequencerAction(adminDir);
        else return null;
      } else return OperationInProgress.REBASING_REBASING;
    }
  }

  /**
   * Each MERGE_HEAD line is parsed and passed through applyReplacement. When requested, ORIG_HEAD
   * goes in front, so lines X and Y with ORIG_HEAD O give [O, X, Y]. Without MERGE_HEAD the list
   * is empty even if ORIG_HEAD exists.
   */
  public @NotNull List getMergeHeads(boolean includeOrigHead) throws RepositoryException {
    Path adminDir = this.layout.getGitDir();
    Path mergeHeadFile = adminDir.resolve("MERGE_HEAD");
    if (!Files.isRegularFile(mergeHeadFile)) {
      List empty = Collections.emptyList();
      if (empty == null) reportNullArgument(121);

      return empty;
    } else {
      List heads = new ArrayList();
      String[] lines = RepositoryLayout.readTextFile(mergeHeadFile, true).split("\n");

      for (String line : lines) {
        Sha1Digest id = this.applyReplacement(ObjectIds.parseIdChecked(line));
        heads.add(id);
      }

      if (includeOrigHead) {
        Path origHeadFile = adminDir.resolve("ORIG_HEAD");
        if (Files.isRegularFile(origHeadFile)) {
          String origHeadText = RepositoryLayout.readTextFile(origHeadFile, true);
          Sha1Digest origHead = ObjectIds.parseIdChecked(origHeadText);
          origHead = this.applyReplacement(origHead);
          heads.add(0, origHead);
        }
      }

      if (heads == null) reportNullArgument(122);

      return heads;
    }
  }

  public @Nullable Path getHookPath(@NotNull String hookName) {
    if (hookName == null) reportNullArgument(123);

    // Hooks are looked up in the common dir; a missing or non-executable file gives null.
    Path hook = this.layout.getCommonDir().resolve("hooks").resolve(hookName);
    return Files.isExecutable(hook) ? hook : null;
  }

  public @NotNull GitReplaceMap getRefDatabase() {
    GitReplaceMap result = this.refDatabase;
    if (result == null) reportNullArgument(124);

    return result;
  }

  public void flushState() throws RepositoryException {
    this.stateManager.reload();
  }

  /**
   * Closes storage whether this instance owns it or not, then marks the thread guard closed;
   * copies hold the same guard object.
   */
  public void releaseResources() {
    this.threadGuard.run();
    this.closeStorage();

    this.threadGuard.markClosed();
  }

  protected boolean isObjectStoreValid() {
    // True when the object database's directory is present.
    return this.objectWriter.exists();
  }

  protected @NotNull ThreadBoundResource getThreadGuard() {
    ThreadBoundResource result = this.threadGuard;
    if (result == null) reportNullArgument(125);

    return result;
  }

  public @Nullable Settings getBugtraqInfo() throws GitException {
    try {
      Resolver resolver = this.loadBugtraqConfig();
      return Settings.of(new CollectionLookup(this.repoConfig), resolver);
    } catch (IOException ex) {
      throw new GitException(ex);
    }
  }

  public @Nullable Integer getRepositoryFormatVersion() throws RepositoryException {
    this.threadGuard.run();
    Integer version = this.layout.getRepositoryFormatVersion();

    return version;
  }

  /**
   * Owned storage is closed before the layout is rebuilt and opened again on the new layout.
   */
  private void relocateLayout() {
    this.threadGuard.run();
    if (this.ownsStorage) this.closeStorage();
    RepositoryLayout current = this.layout;
    // The new layout is built from the git dir, work dir and repo root of the current layout; the
    // final gitDir field keeps its value from construction.
    this.layout = RepositoryLayout.createRepository(current.getGitDir(), current.getWorkDir(), current.getRepoRoot());
    this.initStorage();
  }

  /**
   * The copy shares refs, writer, config and commit parser, and gets a new reader with the default
   * filter. It does not own storage unless a later reopen gives it some.
   */
  private @NotNull GitRepository createSnapshot() {
    GitRepository copy = new GitRepository(this.layout, TreeChecker.DEFAULT, this.packedRefsReader, this.threadGuard, this.settings, this.debugTracking);
    copy.refDatabase = this.refDatabase;
    copy.objectWriter = this.objectWriter;
    copy.objectStore = new RecoveringObjectReader(this.objectWriter, TreeChecker.DEFAULT, this);
    copy.refStorage = this.refStorage;
    copy.repoConfig = this.repoConfig;
    copy.objectResolver = this.objectResolver;
    if (copy == null) reportNullArgument(126);

    return copy;
  }

  /**
   * A missing ref gives null; otherwise the ref's id passes through applyReplacement.
   */
  private @Nullable Sha1Digest resolveRefToCommit(@NotNull String refName) {
    if (refName == null) reportNullArgument(127);
    Ref ref = this.getRef(refName);
    if (ref == null) return null;
    else {
      return this.applyReplacement(ref.getObjectId());
    }
  }

  /**
   * The order follows the dependencies: the replace map loads from the ref store, the object
   * database needs the replace map, the reader wraps the database, and the commit parser needs the
   * state manager built from the config, database and refs. The format check runs last, so a
   * rejected format throws with storage already open.
   */
  private void initStorage() {
    this.ownsStorage = true;
    // Packed refs are read through packedRefsReader, which receives this repository.
    this.refStorage = new RefFileStore(RepositoryLayout.commonDirOf(this.layout), this.layout.getGitDir(), (path, refresh) -> {
       return this.packedRefsReader.readPackedRefs(this, refresh);
    });
    this.refDatabase = GitReplaceMap.load(this.refStorage);
    this.objectWriter = new ObjectDatabase(ObjectDatabase.getObjectsDir(this.layout.getCommonDir()), this.refDatabase, this.threadGuard);
    this.objectStore = new RecoveringObjectReader(this.objectWriter, this.partialFilter, this);
    this.repoConfig = GitConfigLayer.open(this.layout.getCommonDir(), this.settings);
    this.stateManager = new MailmapMapper(this.layout, this.repoConfig, this.objectWriter, this.refStorage);
    this.objectResolver = new CommitParser(ShallowCommits.load(this.layout.getGitDir()), this.stateManager);
    this.checkRepositoryFormat();
  }

  @SneakyThrows
  private void checkRepositoryFormat() {
    int version = Assertions.requireNotNull(this.layout.getRepositoryFormatVersion());
    if (version > 1) throw new RepositoryException("Unknown repository format \"" + version + "\"; expected \"0\"");
  }

  /**
   * Can be called repeatedly: a second call finds objectStore null and only asserts that the
   * writer and ref store are cleared too. The replace map, config and resolver are not touched.
   */
  private void closeStorage() {
    if (this.objectStore == null) {
      Assertions.assertTrue(this.objectWriter == null);
      Assertions.assertTrue(this.refStorage == null);
    } else {
      this.objectStore.close();
      this.objectStore = null;
      this.objectWriter = null;
      this.refStorage.close();
      this.refStorage = null;
    }
  }

  /**
   * With a working tree, .gitbugtraq is read as a config file from disk. In a bare repository it
   * is read from the root tree of the HEAD commit. A missing HEAD, entry or file gives null.
   */
  private @Nullable Resolver loadBugtraqConfig() throws GitException {
    FsPath bugtraqPath = FsPath.fromPath(".gitbugtraq");
    Path workTree = this.layout.getWorktreeDir();
    if (workTree != null) {
      Path bugtraqFile = workTree.resolve(bugtraqPath.toRelativeString());
      if (!Files.isRegularFile(bugtraqFile)) return null;
      else {
        GitConfigLayer fileConfig = GitConfigLayer.createFor(bugtraqFile, this.settings, null, HeadFile.read(this.getGitDir()));
        fileConfig.reload();
        return new CollectionLookup(fileConfig);
      }
    } else {
      Sha1Digest headId = this.resolveHead();
      if (headId == null) return null;
      else {
        Commit2 headCommit = this.readTree(headId);
        TreeEntryRef entry = this.lookupTreeEntry(bugtraqPath, false, headCommit.getTree(), false);
        if (entry == null) return null;
        else {
          byte[] content = (byte[]) this.readObject(entry.getKey(), (stream) -> {
             return ContentStreamSource.readBytes(stream);
          }, true);
          if (content == null) return null;
          else {
            Config commitConfig = StreamConfig.fromStream(new ByteArrayInputStream(content), bugtraqPath.toRelativeString() + " at commit " + headCommit.getId().toHexString());
            return new CollectionLookup(commitConfig);
          }
        }
      }
    }
  }

  /**
   * Both public readers land here. A gitlink entry is not read from the object store: the consumer
   * gets the linked commit's hex id as UTF-8 bytes. A tree entry is treated like an absent file;
   * any other entry is read as a blob.
   */
  private static @Nullable Object readFileFromTree(@NotNull FsPath path, @NotNull Sha1Digest treeId, @NotNull GitRepository repository, @NotNull StreamReadCallback consumer, boolean failIfMissing) throws GitException {
    if (path == null) reportNullArgument(128);
    if (treeId == null) reportNullArgument(129);
    if (repository == null) reportNullArgument(130);
    if (consumer == null) reportNullArgument(131);

    Pair entry = lookupFileEntry(path, treeId, repository);
    if (entry == null) {
      if (failIfMissing) throw new GitException("File '" + path + "' not found in commit tree " + treeId);
      else return null;
    } else {
      Sha1Digest objectId = (Sha1Digest) entry.first;
      GitFileMode mode = (GitFileMode) entry.second;
      if (mode == GitFileMode.GITLINK) {
        try {
          return consumer.consume(new ByteArrayInputStream(objectId.toHexString().getBytes(StandardCharsets.UTF_8)));
        } catch (IllegalArgumentException ex) {
          throw new GitException(ex);
        }
      } else if (mode == GitFileMode.TREE) {
        if (failIfMissing) throw new GitException("File '" + path + "' not found in commit tree " + treeId);
        else return null;
      } else return repository.readObject(objectId, consumer, failIfMissing);
    }
  }

  private static boolean isMissingObject(GitException ex) {
    // Checks for JGit's MissingObjectException, not this code's MissingObjectException2.
    return ExceptionUtils.getRootCause(ex) instanceof MissingObjectException;
  }

  private static boolean pathExists(Path dir, String relativePath) {
    return Files.exists(dir.resolve(relativePath));
  }

  private static void reportNullArgument(int n) {
    String message = (switch (n) {
      case 4, 31, 37, 38, 41, 44, 53, 56, 64, 65, 74, 75, 76, 78, 81, 82, 83, 86, 88, 89, 92, 99, 100, 101, 103, 105, 108, 109, 110, 111, 115, 116, 118, 119, 120, 121, 122, 124, 125, 126 -> "@NotNull method must not return null";
      default                                                                                                                                                                                                               -> "Argument %s for @NotNull parameter must not be null";
    });
    RuntimeException error = (switch (n) {
      case 4, 31, 37, 38, 41, 44, 53, 56, 64, 65, 74, 75, 76, 78, 81, 82, 83, 86, 88, 89, 92, 99, 100, 101, 103, 105, 108, 109, 110, 111, 115, 116, 118, 119, 120, 121, 122, 124, 125, 126 -> new IllegalStateException(String.format(message));
      default -> new IllegalArgumentException(String.format(message, "0"));
      // Java matches these case labels even though they are written after default, so their
      // position in the switch does not matter.
      case 1, 2, 3, 6, 8, 10, 11, 13, 17, 21, 25, 28, 33, 35, 40, 43, 47, 52, 55, 58, 63, 67, 70, 94, 107, 113, 129 -> new IllegalArgumentException(String.format(message, "1"));
      case 14, 18, 22, 26, 29, 30, 36, 45, 48, 59, 60, 71, 98, 130 -> new IllegalArgumentException(String.format(message, "2"));
      case 15, 19, 23, 49, 68, 72, 131 -> new IllegalArgumentException(String.format(message, "3"));
      case 50, 73, 114 -> new IllegalArgumentException(String.format(message, "4"));
    });
    throw error;
  }
}
