/*
 * Builds a snapshot of a repository's refs. readRefs lists the refs once and drops tags and remote
 * refs that fail the optional include/exclude patterns from the norterex refLimit config. It
 * resolves each remaining ref to a peeled or raw id, reads info for annotated tags, then adds HEAD
 * and the current branch. Getters hand out unmodifiable views or sorted copies of the stored maps.
 * Static helpers turn a snapshot into id-to-names or name-to-id maps and into tag or branch lists,
 * and peel reads tag info from the live repository rather than from the snapshot.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable snapshot of the refs of a repository.
 */
public class Repository4 {
  private static final Logger2 LOG = Log.getLogger("norterex.core");

  /**
   * Read once at class initialization, so later changes to the option do not affect read.
   */
  private static final boolean LOAD_TAG_DETAILS = new TagDetailsOption().getValueSynchronized();

  private static final Comparator<CommitRef3> NAME_COMPARATOR = Comparator.comparing(CommitRef3::getFullName);

  /**
   * No HEAD, no refs, zero read time, and the default branch taken from a null config.
   */
  public static Repository4 empty() {
    return new Repository4(null, null, null, Collections.emptyMap(), Collections.emptyMap(), Config.getDefaultBranch(null), 0, false);
  }

  public static Repository4 read(GitRepository repository, boolean limitRefs) throws RepositoryException {
    return readRefs(repository, limitRefs, LOAD_TAG_DETAILS);
  }

  @Nullable
  public static SignedCommit peel(CommitRef3 name, GitRepository repo) {
    // Non-tags return null at once. Tags are looked up again in the live repository, so a tag
    // deleted since the snapshot logs a warning and gives null.
    if (false == name.isTag()) {
      return null;
    }
    try {
      var ref = repo.getRef(name.getFullName());
      if (ref == null) {
        LOG.warn("Ref '" + name.getFullName() + "' not found anymore.");
        return null;
      }
      return repo.readObjectInfo(ref.getObjectId());
    }
    catch (GitException e) {
      LOG.error(e.getMessage());
      return null;
    }
  }

  /**
   * Converts the given references to a multi map, mapping ids to references.
   */
  public static @NotNull MultiMap toBiMap(@NotNull Repository4 refs) {
    // The ordered multimap lets several refs that share one id be collected under that id.
    var result = MultiMap.newOrderedMultimap();
    for (var name : refs.getRefNames()) {
      result.put(refs.getId(name), name);
    }
    return result;
  }

  public static @NotNull Map toMap(@NotNull Repository4 refs) {
    var result = new HashMap();
    for (var name : refs.getRefNames()) {
      result.put(name, refs.getId(name));
    }
    return result;
  }

  public static List<CommitRef3> listTags(Repository4 m) {
    List<CommitRef3> list = new ArrayList<>();
    for (CommitRef3 ref : m.getRefNames()) {
      if (ref.isTag()) {
        list.add(ref);
      }
    }
    return list;
  }

  public static List<CommitRef3> filterRefs(Set<CommitRef3> refs) {
    List<CommitRef3> l = new ArrayList<>();
    for (var ref : refs) {
      // The && binds tighter, so a ref is skipped if it is neither a branch nor remote, or if it
      // is a remote HEAD; for example, a plain tag is skipped and a remote branch is kept.
      if (!ref.isBranch() && !ref.hasRemote() || ref.isRemoteHead()) {
        continue;
      }
      l.add(ref);
    }
    return l;
  }

  /**
   * For each ref, stores the (optionally peeled) id, and if the ref is a tag whose id differs from the peeled id, holds the info read for the tag
   * object. Also stores whether the git-repository was using "refs/replace" references at the time of reading.
   */
  static Repository4 readRefs(GitRepository repo, boolean limitRefs, boolean loadPeeled) throws RepositoryException {
    var config = repo.getConfig();

    Pattern excludeRemoteBranchRegex;
    Pattern includeRemoteBranchRegex;
    Pattern excludeTagsRegex;
    Pattern includeTagsRegex;

    if (limitRefs) {
      excludeRemoteBranchRegex = compilePattern(config.getValue("norterex", "refLimit", "remoteBranchExcludeRegEx"));
      includeRemoteBranchRegex = compilePattern(config.getValue("norterex", "refLimit", "remoteBranchIncludeRegEx"));
      excludeTagsRegex = compilePattern(config.getValue("norterex", "refLimit", "tagExcludeRegEx"));
      includeTagsRegex = compilePattern(config.getValue("norterex", "refLimit", "tagIncludeRegEx"));
    }
    else {
      // With all four patterns null, matchesFilter returns false for every ref, so nothing is
      // excluded.
      excludeRemoteBranchRegex = null;
      includeRemoteBranchRegex = null;
      excludeTagsRegex = null;
      includeTagsRegex = null;
    }

    var ids = new HashMap<CommitRef3, Sha1Digest>();
    var peeledRefs = new HashMap<CommitRef3, SignedCommit>();
    boolean hasReplaceRefs = false;
    // The measured time covers only the listRefs call, not the per-ref loop below.
    long time = System.currentTimeMillis();
    var refs = repo.listRefs();
    long listedTime = System.currentTimeMillis();

    for (var ref : refs) {
      String name = ref.getName();
      // Checked before filtering, so an excluded replace ref still sets the flag.
      hasReplaceRefs |= name.startsWith("refs/replace/");
      var r = CommitRef3.fromName(name);
      var rn = r.getDisplayName();
      // Tags are tested only against the tag patterns and remote refs only against the
      // remote-branch patterns, using the display name; local branches are never filtered.
      if (r.isTag() && matchesFilter(rn, includeTagsRegex, excludeTagsRegex) || r.hasRemote() && matchesFilter(rn, includeRemoteBranchRegex, excludeRemoteBranchRegex)) {
        LOG.debug(" ... excluded by regex.");
        continue;
      }

      var objectId = ref.getObjectId();

      Sha1Digest peeledRefObjectId;
      try {
        // peelToTarget throws UnexpectedTypeException undeclared; this keeps the catch clause valid
        if (false) throw (UnexpectedTypeException) null;
        if (loadPeeled) {
          Sha1Digest id = null;
          // An already peeled ref gives its stored peeled id, or its own id when none is stored;
          // otherwise the repository is asked to peel the object id.
          if (ref.isPeeled()) {
            id = ref.getPeeledObjectId();
            if (id == null) {
              id = objectId;
            }
          }
          if (id == null) {
            id = repo.peelToTarget(objectId);
          }
          peeledRefObjectId = id;
        }
        else {
          // With tag details off, the peeled id equals the object id, so the annotated-tag check
          // below never fires and no tag info is read.
          peeledRefObjectId = objectId;
        }
      }
      catch (MissingObjectException2 e) {
        // Refs whose object is missing, or which point to the wrong type, are left out of the
        // snapshot entirely.
        LOG.warn("Ref '" + r + "' has no valid objectId.");
        continue;
      }
      catch (UnexpectedTypeException ex) {
        LOG.warn("Ref '" + r + "' does not point to commit/tag.");
        continue;
      }
      ids.put(r, peeledRefObjectId);

      // An annotated tag's object id is the tag object, which differs from the peeled id; a
      // lightweight tag has equal ids and gets no entry. A failed read only logs, and the ref
      // keeps its id.
      if (r.isTag() && !Objects.equals(objectId, peeledRefObjectId)) {
        try {
          var peeledRef = repo.readObjectInfo(objectId);
          peeledRefs.put(r, peeledRef);
        }
        catch (GitException e) {
          LOG.warn("Invalid annotated tag '" + r + "': " + e.getMessage());
        }
      }
    }

    // The pair holds the HEAD ref name first and the HEAD id second; the branch is kept only when
    // HEAD resolved to an id.
    var headPair = repo.readHeadState(true);
    var head = headPair.second;
    CommitRef3 headName = headPair.first;
    CommitRef3 branch = head != null ? headName : null;

    if (head != null) {
      // HEAD itself is stored as a ref, so getRefNames includes it whenever HEAD has an id.
      ids.put(CommitRef3.HEAD, head);
      if (branch != null && !ids.containsKey(branch)) {
        LOG.warn("The current branch '" + branch + "' is not present in the read ref-state; this may indicate a temporary " +
            "inconsistency in the repository. The internal ref-state will now be fixed to include the current branch, too.");
        // A current branch missing from the listing is added with HEAD's id, so the snapshot
        // always contains it.
        ids.put(branch, head);
      }
    }

    // Taken from the config's default branch setting, not from the HEAD read above.
    var symbolicHead = Config.getDefaultBranch(config);
    return new Repository4(head, branch, headName, ids, peeledRefs, symbolicHead, listedTime - time, hasReplaceRefs);
  }

  /**
   * Returns whether the ref name is excluded: a match of the include pattern keeps it, a match of the exclude pattern drops it, otherwise it is
   * dropped only if an include pattern is set.
   */
  private static boolean matchesFilter(String refName, @Nullable Pattern includeRegex, @Nullable Pattern excludeRegex) {
    // Example with include "v1.*" and exclude ".*": "v1.0" is kept and "v2.0" is excluded; with
    // only include "v1.*", "v2.0" is still excluded; with neither pattern set, nothing is.
    if (includeRegex != null && includeRegex.matcher(refName).matches()) {
      return false;
    }
    if (excludeRegex != null && excludeRegex.matcher(refName).matches()) {
      return true;
    }
    return includeRegex != null;
  }

  private static @Nullable Pattern compilePattern(@Nullable String expression) {
    if (StringUtils.isBlank(expression)) {
      return null;
    }
    // A pattern with bad syntax is logged and treated as absent, so a bad config entry disables
    // that filter instead of failing the read.
    try {
      return Pattern.compile(expression);
    }
    catch (PatternSyntaxException ex) {
      LOG.error(ex.getMessage(), ex);
      return null;
    }
  }

  private final Sha1Digest headId;
  private final CommitRef3 headRef;
  private final @Nullable CommitRef3 branchRef;
  private final Map<CommitRef3, Sha1Digest> refIds;
  private final Map<CommitRef3, SignedCommit> peeledRefs;
  private final @NotNull CommitRef3 symbolicHead;
  /**
   * Milliseconds spent listing refs in readRefs.
   */
  private final long readMillis;
  private final boolean hasReplaceRefs;

  private Repository4(@Nullable Sha1Digest headId,
                      @Nullable CommitRef3 headRef,
                      @Nullable CommitRef3 branchRef,
                      @NotNull Map<CommitRef3, Sha1Digest> refIds,
                      @NotNull Map<CommitRef3, SignedCommit> peeledRefs,
                      @NotNull CommitRef3 symbolicHead,
                      long readMillis,
                      boolean hasReplaceRefs) {
    this.headId = headId;
    this.headRef = headRef;
    this.branchRef = branchRef;
    this.refIds = refIds;
    this.peeledRefs = peeledRefs;
    this.symbolicHead = symbolicHead;
    this.readMillis = readMillis;
    this.hasReplaceRefs = hasReplaceRefs;
  }

  public @Nullable Sha1Digest getHead() {
    return headId;
  }

  public @Nullable CommitRef3 getBranch(boolean resolved) {
    // As filled by readRefs, resolved=false gives null whenever HEAD had no id, while
    // resolved=true gives the name read from HEAD in every case.
    return resolved ? branchRef : headRef;
  }

  public @NotNull Set<CommitRef3> getRefNames() {
    return Collections.unmodifiableSet(refIds.keySet());
  }

  public @NotNull List<CommitRef3> getSortedRefNames() {
    // Returns a new list ordered by full ref name through NAME_COMPARATOR.
    return CollectionUtils.sortedCopy(refIds.keySet(), NAME_COMPARATOR);
  }

  public @NotNull Sha1Digest getId(@NotNull CommitRef3 name) {
    return refIds.get(name);
  }

  public @Nullable Sha1Digest findId(@NotNull CommitRef3 name) {
    return refIds.get(name);
  }

  /**
   * Returns the id for the given ref or throws if the ref is not known.
   */
  public @NotNull Sha1Digest requireId(@NotNull CommitRef3 name) throws GitException {
    var id = findId(name);
    if (id == null) {
      throw new GitException("Could not resolved '" + name.getFullName() + "'");
    }
    return id;
  }

  /**
   * Returns the info read for the given annotated tag, if any.
   */
  public @Nullable SignedCommit getPeeled(@NotNull CommitRef3 rev) {
    // Holds an entry only for annotated tags whose info was read successfully while loading tag
    // details.
    return peeledRefs.get(rev);
  }

  public @NotNull Collection<Sha1Digest> getIds() {
    // Values view, which repeats an id once for each ref that points to it.
    return Collections.unmodifiableCollection(refIds.values());
  }

  public @NotNull List<HeadInfo> getEntries(Collection<CommitRef3> refS) {
    // Keeps the order of the given names and silently skips names not in the snapshot.
    var result = new ArrayList<HeadInfo>();
    for (CommitRef3 r : refS) {
      Sha1Digest commitId = refIds.get(r);
      if (commitId != null) {
        result.add(new HeadInfoImpl(commitId, r));
      }
    }
    return result;
  }

  public @NotNull CommitRef3 getSymbolicHead() {
    return symbolicHead;
  }

  public long getReadDuration() {
    return readMillis;
  }

  public boolean hasReplaceRefs() {
    return hasReplaceRefs;
  }
}
