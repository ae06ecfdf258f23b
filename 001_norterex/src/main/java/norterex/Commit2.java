/*
 * Holds a commit's identity data, inherited from CommitData, together with author and committer
 * identities, message text and an optional signature. Instances come only from create, which
 * checks required arguments, shares one identity object when author and committer are equal, and
 * passes everything to the private constructor. The constructor derives a normalised message and a
 * shortened message from the raw text. Equality and hashing extend the base comparison with
 * author, committer, normalised message and signature.
 */
package norterex;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.PersonIdent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Commit2 extends CommitData {

  public static final Logger2 LOG8 = Log.getLogger("norterex.repository");
  public static final PersonIdent NOBODY_IDENT = new PersonIdent("?", "?");
  private static final Sha1Digest EMPTY_TREE = ObjectIds.fromObjectId(Constants.EMPTY_TREE_ID);
  private final PersonIdent2 author;
  private final PersonIdent2 committer;
  private final String message;
  private final String shortMessage;
  private final String rawMessage;
  @Nullable
  private final BytesKey gpgSignature;

  @Nullable
  public static String authorNameOf(Commit2 commit) {
    if (commit.author == null) {
      return null;
    }
    String name = commit.author.getName();
    return name != null ? name : commit.author.getEmail();
  }

  public static Commit2 create(
      @NotNull Sha1Digest id,
      @NotNull Sha1Digest tree,
      @Nullable PersonIdent2 author,
      @Nullable PersonIdent2 committer,
      long commitTime,
      @Nullable String rawMessage,
      @Nullable BytesKey gpgSignature,
      @NotNull List parents,
      @Nullable Sha1Digest original
  ) {
    if (id == null) {
      throwNullViolation(3);
    }
    if (tree == null) {
      throwNullViolation(4);
    }
    if (parents == null) {
      throwNullViolation(5);
    }
    // Equal identities, including both null, collapse to the author instance, so both fields share
    // one object.
    if (Objects.equals(author, committer)) {
      committer = author;
    }
    // The private constructor takes committer before author, and this call matches that order;
    // swapping the two arguments would swap the identities.
    return new Commit2(id, tree, commitTime, rawMessage, gpgSignature, parents, committer, author, original);
  }

  private Commit2(
      @NotNull Sha1Digest id,
      @NotNull Sha1Digest tree,
      long commitTime,
      @Nullable String rawMessage,
      @Nullable BytesKey gpgSignature,
      @NotNull List parents,
      @Nullable PersonIdent2 committer,
      @Nullable PersonIdent2 author,
      @Nullable Sha1Digest original
  ) {
    if (id == null) {
      throwNullViolation(6);
    }
    if (tree == null) {
      throwNullViolation(7);
    }
    if (parents == null) {
      throwNullViolation(8);
    }
    // The null checks run before the superclass constructor, so a bad argument fails before
    // CommitData dedupes the parents.
    super(id, tree, commitTime, parents, original);
    this.author = author;
    this.committer = committer;
    // getTrimmedMessage and hashCode dereference this field without a null check, so it must not
    // be null; rawMessage keeps the caller's value, which may be null.
    this.message = StringUtils.nullToEmpty(rawMessage);
    this.rawMessage = rawMessage;
    this.gpgSignature = gpgSignature;
    // A null raw message gives an empty short message; otherwise the text is cut to
    // CommitMessageUtils' fixed limit.
    this.shortMessage = rawMessage != null ? CommitMessageUtils.shortenToFixedLimit(rawMessage) : "";
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("CgCommit");
    builder.append("[id=").append(this.getId());
    builder.append(", parents=").append(this.getParents());
    builder.append(", commitMessage='").append(this.message).append('\'');
    builder.append(", gpgSignature=").append(this.gpgSignature);
    builder.append(", committer=").append(this.committer);
    builder.append(", author=").append(this.author);
    builder.append(", treeId=").append(this.getTree());
    builder.append(']');
    return builder.toString();
  }

  @Override
  public boolean equals(Object obj) {
    if (obj != null && obj.getClass() == this.getClass()) {
      Commit2 other = (Commit2) obj;
      // The base fields are compared first, then author, committer, normalised message and
      // signature; rawMessage and shortMessage are not compared.
      return super.equals(other) && Objects.equals(this.author, other.author) && Objects.equals(this.committer, other.committer) && Objects.equals(this.message, other.message) && Objects.equals(this.gpgSignature, other.gpgSignature);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // XOR of the same fields that equals compares, with 0 standing in for a null author, committer
    // or signature.
    return super.hashCode()
        ^ (this.author != null ? this.author.hashCode() : 0)
        ^ (this.committer != null ? this.committer.hashCode() : 0)
        ^ this.message.hashCode()
        ^ (this.gpgSignature != null ? this.gpgSignature.hashCode() : 0);
  }

  @Nullable
  public String getAuthorName() {
    return this.author != null ? this.author.getName() : null;
  }

  @Nullable
  public String getAuthorEmail() {
    return this.author != null ? this.author.getEmail() : null;
  }

  @Nullable
  public Date getAuthorDate() {
    return this.author != null ? this.author.getWhen() : null;
  }

  @Nullable
  public String getCommitterName() {
    return this.committer != null ? this.committer.getName() : null;
  }

  @Nullable
  public String getCommitterEmail() {
    return this.committer != null ? this.committer.getEmail() : null;
  }

  @Nullable
  public Date getCommitterDate() {
    return this.committer != null ? this.committer.getWhen() : null;
  }

  @NotNull
  public String getMessage() {
    String message = this.message;
    if (message == null) {
      throwNullViolation(9);
    }
    return message;
  }

  @Nullable
  public String getRawMessage() {
    return this.rawMessage;
  }

  @NotNull
  public String getTrimmedMessage() {
    // Strips exactly one trailing newline: "fix\n\n" becomes "fix\n", and a message without a
    // trailing newline is returned unchanged.
    if (this.message.endsWith("\n")) {
      String trimmed = this.message.substring(0, this.message.length() - 1);
      if (trimmed == null) {
        throwNullViolation(10);
      }
      return trimmed;
    } else {
      String message = this.message;
      if (message == null) {
        throwNullViolation(11);
      }
      return message;
    }
  }

  @NotNull
  public String getShortMessage() {
    String shortMessage = this.shortMessage;
    if (shortMessage == null) {
      throwNullViolation(12);
    }
    return shortMessage;
  }

  @Nullable
  public BytesKey getGpgSignature() {
    return this.gpgSignature;
  }

  @Nullable
  public PersonIdent2 getAuthor() {
    return this.author;
  }

  @Nullable
  public PersonIdent2 getCommitter() {
    return this.committer;
  }

  /**
   * Builds and throws the exception for a failed null check: indices 9 to 12 are return-value
   * checks and get an IllegalStateException with no argument, and every other index is a parameter
   * check and gets an IllegalArgumentException whose message names an argument position.
   */
  private static void throwNullViolation(int index) {
    String template;
    switch (index) {
      case 9:
      case 10:
      case 11:
      case 12:
        template = "@NotNull method must not return null";
        break;
      default:
        template = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    int argCount;
    switch (index) {
      case 9:
      case 10:
      case 11:
      case 12:
        argCount = 0;
        break;
      default:
        argCount = 1;
        break;
    }
    // The array length must match the chosen template: zero slots for the return-value message,
    // one for the parameter message.
    Object[] args = new Object[argCount];
    switch (index) {
      case 1:
      case 8:
        args[0] = "5";
        break;
      case 2:
      case 5:
        args[0] = "7";
        break;
      case 4:
      case 7:
        args[0] = "1";
        break;
      case 9:
      case 10:
      case 11:
      case 12:
        break;
      default:
        args[0] = "0";
        break;
    }
    String formatted = String.format(template, args);
    RuntimeException exception;
    switch (index) {
      case 9:
      case 10:
      case 11:
      case 12:
        exception = new IllegalStateException(formatted);
        break;
      default:
        exception = new IllegalArgumentException(formatted);
        break;
    }
    throw exception;
  }
}
