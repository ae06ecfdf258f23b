/*
 * Models a Git reference by its full name and, at construction, splits it into a rootless name, a
 * name without remote part, a leaf name and an optional remote name. Static factories build the
 * common forms (branches, tags, remote-tracking refs) by adding a namespace prefix, and the
 * predicates classify a ref by that prefix. Comparators such as RefOrderComparator read these
 * derived names rather than parsing them again. Equality and hashing use the full and rootless
 * names.
 */
package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitRef3 implements DisplayNamedRef {

  /**
   * Shared instance: fromName returns it for "HEAD", so every HEAD ref built through fromName is
   * this same object.
   */
  public static final CommitRef3 HEAD = new CommitRef3("HEAD");
  public static final CommitRef3 STASH = new CommitRef3("refs/stash");
  @NotNull
  private final String fullName;
  @NotNull
  private final String rootlessName;
  @NotNull
  private final String nameWithoutRemote;
  @NotNull
  private final String leafName;
  @Nullable
  private final String remoteName;

  public static String nameOf(NamedRef2 ref) {
    // For a CommitRef3 this gives the name without its namespace prefix, for example
    // "refs/heads/main" gives "main"; any other ref gives its plain name.
    return ref instanceof CommitRef3 ? ((CommitRef3)ref).rootlessName : ref.getName();
  }

  public static String shortNameOf(NamedRef2 ref) {
    // Uses the name without remote for a CommitRef3, the formatted digest for a DigestLabel, and
    // the plain name for anything else.
    if (ref instanceof CommitRef3) {
      return ((CommitRef3)ref).nameWithoutRemote;
    } else {
      return ref instanceof DigestLabel ? ObjectIds.format(((DigestLabel)ref).getDigest()) : ref.getName();
    }
  }

  @Nullable
  public static String remoteNameOf(@Nullable CommitRef3 ref) {
    return ref != null ? ref.fullName : null;
  }

  @NotNull
  public static CommitRef3 fromName(@NotNull String name) {
    if (name == null) {
      throwNullViolation(0);
    }
    return "HEAD".equals(name) ? HEAD : new CommitRef3(name);
  }

  @NotNull
  public static CommitRef3 toBranchFromRef(@NotNull CommitRef3 ref) {
    if (ref == null) {
      throwNullViolation(1);
    }
    return toBranch(ref, true);
  }

  @NotNull
  public static CommitRef3 toBranch(@NotNull CommitRef3 ref, boolean validateRef) {
    if (ref == null) {
      throwNullViolation(2);
    }
    // With validateRef set, the ref is asserted to be a local branch or to carry a remote part,
    // and the assertion reports the full name. The result keeps only the part after the remote:
    // "refs/remotes/origin/feature" gives "refs/heads/feature".
    Assertions.assertTrue(!validateRef || ref.isBranchLike(), () -> ref.fullName);
    return new CommitRef3("refs/heads/" + ref.nameWithoutRemote);
  }

  @NotNull
  public static CommitRef3 branchRef(@NotNull String name) {
    if (name == null) {
      throwNullViolation(3);
    }
    return new CommitRef3("refs/heads/" + name);
  }

  @NotNull
  public static CommitRef3 remoteTrackingRef(@NotNull Textual remote, @NotNull CommitRef3 ref) {
    if (remote == null) {
      throwNullViolation(4);
    }
    if (ref == null) {
      throwNullViolation(5);
    }
    // Moves the ref under the given remote using its name without remote: "refs/remotes/origin/x"
    // with remote text "upstream" gives "refs/remotes/upstream/x".
    return new CommitRef3("refs/remotes/" + remote.toText() + "/" + ref.nameWithoutRemote);
  }

  @NotNull
  public static CommitRef3 remoteRefNamed(@NotNull String remote, @NotNull String name) {
    if (remote == null) {
      throwNullViolation(6);
    }
    if (name == null) {
      throwNullViolation(7);
    }
    return new CommitRef3("refs/remotes/" + remote + "/" + name);
  }

  @NotNull
  public static CommitRef3 tagRef(@NotNull String name) {
    if (name == null) {
      throwNullViolation(8);
    }
    return new CommitRef3("refs/tags/" + name);
  }

  public static boolean isValidName(@NotNull String name) {
    if (name == null) {
      throwNullViolation(9);
    }
    // Delegates to JGit's rules for valid ref names.
    return Repository.isValidRefName(name);
  }

  public static boolean isMetaRef(@NotNull CommitRef3 ref) {
    if (ref == null) {
      throwNullViolation(10);
    }
    return ref.fullName.startsWith("refs/meta/");
  }

  private CommitRef3(@NotNull String fullName) {
    if (fullName == null) {
      throwNullViolation(11);
    }
    this.fullName = fullName;
    // The namespace prefixes are tried from most to least specific, and a name outside "refs/"
    // keeps an empty prefix, so "HEAD" has the rootless name "HEAD".
    String prefix = "";
    if (fullName.startsWith("refs/heads/")) {
      prefix = "refs/heads/";
    } else if (fullName.startsWith("refs/remotes/")) {
      prefix = "refs/remotes/";
    } else if (fullName.startsWith("refs/tags/")) {
      prefix = "refs/tags/";
    } else if (fullName.startsWith("refs/")) {
      prefix = "refs/";
    }
    this.rootlessName = fullName.substring(prefix.length());
    String remote = null;
    // For a remote-tracking ref, the first path segment after the prefix is the remote name and is
    // added to the prefix: "refs/remotes/origin/feature/x" gives remote "origin" and name without
    // remote "feature/x". A remote ref with no further slash, such as "refs/remotes/git-svn",
    // keeps a null remote.
    if (this.fullName.startsWith("refs/remotes/")) {
      int slash = this.rootlessName.indexOf("/");
      if (slash > 0) {
        remote = this.rootlessName.substring(0, slash);
        prefix = prefix + remote + "/";
      }
    }
    this.remoteName = remote;
    this.nameWithoutRemote = fullName.substring(prefix.length());
    // The leaf is everything after the last slash of the full name, so "refs/heads/a/b" gives "b"
    // and "HEAD" gives "HEAD".
    int lastSlash = fullName.lastIndexOf("/");
    this.leafName = lastSlash >= 0 ? fullName.substring(lastSlash + 1) : fullName;
  }

  @Override
  @NotNull
  public String getName() {
    String fullName = this.fullName;
    if (fullName == null) {
      throwNullViolation(12);
    }
    return fullName;
  }

  @Override
  @NotNull
  public String getShortName() {
    String nameWithoutRemote = this.nameWithoutRemote;
    if (nameWithoutRemote == null) {
      throwNullViolation(13);
    }
    return nameWithoutRemote;
  }

  @Override
  public int hashCode() {
    // Uses the same two fields as equals, so equal refs always hash alike.
    return 31 * this.fullName.hashCode() + this.rootlessName.hashCode();
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (obj != null && obj.getClass() == this.getClass()) {
      CommitRef3 other = (CommitRef3) obj;
      return this.fullName.equals(other.fullName) && this.rootlessName.equals(other.rootlessName);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CgCommitRef");
    builder.append("[");
    builder.append(this.fullName);
    builder.append(']');
    return builder.toString();
  }

  @Override
  @NotNull
  public String getDisplayName() {
    String rootlessName = this.rootlessName;
    if (rootlessName == null) {
      throwNullViolation(14);
    }
    return rootlessName;
  }

  @NotNull
  public String getFullName() {
    String fullName = this.fullName;
    if (fullName == null) {
      throwNullViolation(15);
    }
    return fullName;
  }

  @NotNull
  public String getNameWithoutRemote() {
    String nameWithoutRemote = this.nameWithoutRemote;
    if (nameWithoutRemote == null) {
      throwNullViolation(16);
    }
    return nameWithoutRemote;
  }

  @NotNull
  public String getLeafName() {
    String leafName = this.leafName;
    if (leafName == null) {
      throwNullViolation(17);
    }
    return leafName;
  }

  @Nullable
  public RefName getRemote() {
    // A new RefName is created on each call, and the result is null when the ref has no remote
    // part.
    return this.remoteName != null ? new RefName(this.remoteName) : null;
  }

  @NotNull
  public RefName requireRemote() throws GitException {
    // Works like getRemote, but a ref without a remote part raises GitException instead of
    // returning null.
    if (this.remoteName == null) {
      throw new GitException("Branch '" + this + "' has no remote-part.");
    } else {
      return new RefName(this.remoteName);
    }
  }

  public boolean isBranch() {
    return this.fullName.startsWith("refs/heads/");
  }

  public boolean hasRemote() {
    return this.remoteName != null;
  }

  public boolean isGitSvn() {
    return this.fullName.equals("refs/remotes/git-svn");
  }

  public boolean isTag() {
    return this.fullName.startsWith("refs/tags/");
  }

  public boolean isHead() {
    // Compares full names, so any ref named exactly "HEAD" counts, not only the shared instance.
    return this.fullName.equals(HEAD.fullName);
  }

  public boolean isBranchLike() {
    // Local branches plus any ref with a remote part; "refs/remotes/git-svn" has no remote part,
    // so it is not branch-like.
    return this.isBranch() || this.hasRemote();
  }

  public boolean isRemoteHead() {
    // True for a remote ref whose rootless name ends in "/HEAD", such as
    // "refs/remotes/origin/HEAD".
    return this.hasRemote() && this.rootlessName.endsWith("/HEAD");
  }

  public boolean isOther() {
    // Covers everything outside HEAD, branch-like refs and tags, for example "refs/stash" or
    // "refs/meta/config".
    return !this.isHead() && !this.isBranchLike() && !this.isTag();
  }

  /**
   * Indices 12 to 17 are return-value checks and raise IllegalStateException; all other indices
   * are parameter checks and raise IllegalArgumentException naming one argument position.
   */
  private static void throwNullViolation(int index) {
    String template;
    switch (index) {
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        template = "@NotNull method must not return null";
        break;
      default:
        template = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int argCount;
    switch (index) {
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        argCount = 0;
        break;
      default:
        argCount = 1;
        break;
    }
    Object[] args = new Object[argCount];
    switch (index) {
      case 5:
      case 7:
        args[0] = "1";
        break;
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(template, args);
    RuntimeException exception;
    switch (index) {
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
        break;
    }
    throw exception;
  }
}
