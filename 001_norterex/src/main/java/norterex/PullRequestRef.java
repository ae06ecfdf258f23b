/*
 * Immutable snapshot of a pull request's ref: its key, version, head, ref name, repository,
 * optional base and target commit. Static helpers build and parse ref names of the form
 * refs/pulls/<owner>/<key>. The key is the absolute hash of the commit name plus the sequence
 * number. statusOf derives a review comment status from a snapshot and a ref.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestRef {
  private final String key;
  private final long version;
  private final Sha1Digest headCommit;
  private final CommitRef3 refName;
  private final Commit2 repository;
  @Nullable
  private final Sha1Digest baseCommit;
  private final Sha1Digest targetCommit;
  
  @NotNull
  public static String keyOf(CommitSequenceKey key) {
    // Example: a name hashing to -123 with sequence 7 gives "123/7".
    return Math.abs(key.getCommit().getName().hashCode()) + "/" + key.getSequence();
  }
  
  public static boolean matchesKey(CommitSequenceKey key, String keyValue) {
    return keyOf(key).equals(keyValue);
  }
  
  @NotNull
  public static CommitRef3 refOf(@NotNull ScanSnapshot config) {
    // With owner o and key 123/7, the ref is refs/pulls/o/123/7.
    return CommitRef3.fromName("refs/pulls/" + config.getBranchRef().getRepositoryId().getOwner() + "/" + keyOf(config.getCommitSequenceKey()));
  }
  
  @Nullable
  public static ReviewCommentStatus statusOf(@NotNull ScanSnapshot config, @NotNull PullRequestRef pullRequest) {
    // A missing base means conflicting. Otherwise the target commit is checked against the
    // repository's options, giving outdated on a mismatch and null when neither applies.
    if (pullRequest.baseCommit == null) {
      return ReviewCommentStatus.conflicting;
    } else {
      ValueMatcher fileSystem = config.getRepository().getOptions();
      return !fileSystem.matches(pullRequest.targetCommit) ? ReviewCommentStatus.outdated : null;
    }
  }
  
  @Nullable
  public static String extractKey(@NotNull CommitRef3 ref) {
    Assertions.assertTrue(ref.getFullName().startsWith("refs/pulls/"));
    String name = ref.getFullName().substring("refs/pulls/".length());
    
    // 47 is the slash character; the key is made of the last two slash-separated segments.
    int prevIndex = name.lastIndexOf(47);
    if (prevIndex < 0) {
      return null;
    } else {
      // Example: owner/123/7 gives 123/7, while 123/7 with only one slash gives null, as does a
      // leading slash, since the search then starts at -1.
      int beginIndex = name.lastIndexOf(47, prevIndex - 1);
      return beginIndex < 0 ? null : name.substring(beginIndex + 1);
    }
  }
  
  @Nullable
  public static Long extractNumber(@NotNull CommitRef3 ref) {
    Assertions.assertTrue(ref.getFullName().startsWith("refs/pulls/"));
    String[] names = ref.getFullName().substring("refs/pulls/".length()).split("/");
    // At least two segments are needed; owner/123/7 yields 7 from its last segment, and a
    // non-numeric last segment gives null.
    if (names.length < 2) {
      return null;
    } else {
      try {
        return Long.parseLong(names[names.length - 1]);
      } catch (NumberFormatException e) {
        return null;
      }
    }
  }
  
  public PullRequestRef(@NotNull String key, long version, @NotNull Sha1Digest head, @NotNull CommitRef3 ref, @NotNull Commit2 commit, @Nullable Sha1Digest base, @NotNull Sha1Digest target) {
    this.key = key;
    this.version = version;
    this.headCommit = head;
    this.refName = ref;
    this.repository = commit;
    this.baseCommit = base;
    this.targetCommit = target;
  }
  
  @Override
  public int hashCode() {
    // The repository field takes no part in hashing or equality, and the version contributes only
    // its low 32 bits.
    return this.key.hashCode() ^ (int)this.version ^ this.headCommit.hashCode() ^ this.refName.hashCode() ^ (this.baseCommit != null ? this.baseCommit.hashCode() : 0) ^ this.targetCommit.hashCode();
  }
  
  @Override
  public boolean equals(Object o) {
    if (o != null && o.getClass() == this.getClass()) {
      PullRequestRef that = (PullRequestRef)o;
      return Objects.equals(this.key, that.key) && this.version == that.version && Objects.equals(this.headCommit, that.headCommit) && Objects.equals(this.refName, that.refName) && Objects.equals(this.baseCommit, that.baseCommit) && Objects.equals(this.targetCommit, that.targetCommit);
    } else {
      return false;
    }
  }
  
  @NotNull
  public String getKey() {
    return this.key;
  }
  
  public long getVersion() {
    return this.version;
  }
  
  @NotNull
  public Sha1Digest getHeadCommit() {
    return this.headCommit;
  }
  
  @NotNull
  public CommitRef3 getRefName() {
    return this.refName;
  }
  
  @NotNull
  public Commit2 getRepository() {
    return this.repository;
  }
}
