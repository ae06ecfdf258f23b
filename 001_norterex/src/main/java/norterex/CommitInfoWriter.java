/*
 * Renders a commit's header and message into a styled text sink and defines the two internal links
 * it emits. writeCommitHeader writes the signed flag, the linked short id, replace and open notes,
 * the author line and an optional committer line, separated by a configurable string. Each person
 * is written by writePersonAndDate, whose mailto link is built by buildMailtoLink and split back
 * by parseMailtoLink. The id link is read back by parseCopyCommitLink, and writeAuthorInfo renders
 * the message through a resolved link processor.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitInfoWriter {
  /**
   * Holds the configurable separator between header values, by default a newline.
   */
  private static final StringProperty HEADER_SEPARATOR_DESC = new HeaderValueSeparatorProp();

  @SuppressWarnings("SpellCheckingInspection")
  public static final Pattern HASH_PATTERN = Pattern.compile("\\b[0-9a-f]{" + Math.min(40, ObjectIds.shortIdLength) + ",40}\\b");
  private static final ColorValue FOREGROUND_DARK_COLOR = new ColorValue("table.auxiliary.foregroundDark");

  @Nullable
  public static Pair parseMailtoLink(final String href) {
    final String prefix = "norterex://mailto?";
    if (!href.startsWith(prefix)) {
      return null;
    }

    final String rest = href.substring(prefix.length());
    final int tabIndex = rest.indexOf("\t");

    if (tabIndex < 0) {
      return null;
    }

    return new Pair<>(rest.substring(0, tabIndex), rest.substring(tabIndex + 1));
  }

  @Nullable
  public static Sha1Digest parseCopyCommitLink(final String href) {
    final String prefix = "norterex://copyCommit?";
    if (!href.startsWith(prefix)) {
      return null;
    }

    final String rest = href.substring(prefix.length());
    // Returns null for a foreign prefix or an invalid id, so callers can try each parser in turn.
    if (!ObjectIds.isValidId(rest)) {
      return null;
    }
    return ObjectIds.parseId(rest);
  }

  private final RefResolver refResolver;
  private final DateFormatProvider dateFormatSource;

  public CommitInfoWriter(final DateFormatProvider dateFormatSource) {
    refResolver = new RefResolver();
    this.dateFormatSource = dateFormatSource;
  }

  public String writeCommitHeader(final boolean signed, final Sha1Digest shaOrPackId, @Nullable final String fileOpenLink,
                                  final boolean shallow, @Nullable final String authorName, @Nullable final String authorEmail,
                                  @Nullable final Date authorTime, @Nullable final String committerName,
                                  @Nullable final String committerEmail, @Nullable Date committerTime,
                                  @Nullable final String firstCommentLine, @Nullable final Sha1Digest replacedBy,
                                  final StyledTextSink blob) {

    // Read once per call so the whole header uses one separator, which is also returned to the
    // caller.
    @NotNull final String VALUE_SEPARATOR = HEADER_SEPARATOR_DESC.getNonNullValue();

    blob.setIndentLevel(-1);
    if (signed) {
      blob.getLogger("Signed ");
    }
    blob.setValue("Commit ", FOREGROUND_DARK_COLOR);
    blob.setIndentLevel(0);
    // The text shows the short id but the link carries the full hex string, so parseCopyCommitLink
    // recovers the complete id.
    blob.setPair(ObjectIds.toShortString(shaOrPackId), "norterex://copyCommit?" + shaOrPackId.toHexString());

    // With both values present this writes " (replaced by <short id>, open)"; with only one the
    // comma is left out.
    if ((fileOpenLink != null) || (replacedBy != null)) {
      blob.getLogger(" (");
      if (replacedBy != null) {
        blob.getLogger("replaced by " + ObjectIds.toShortString(replacedBy));
        if (fileOpenLink != null) {
          blob.getLogger(", ");
        }
      }
      if (fileOpenLink != null) {
        blob.setPair("open", fileOpenLink);
      }
      blob.getLogger(")");
    }
    if (shallow) {
      blob.setValue(" (shallow)", FOREGROUND_DARK_COLOR);
    }

    // If none of the six person or time values is set, the header ends after the id and no
    // separator is written.
    if ((authorName != null) || (authorEmail != null) || (authorTime != null) ||
        (committerName != null) || (committerEmail != null) || (committerTime != null)) {
      blob.getLogger(VALUE_SEPARATOR);
      blob.setIndentLevel(-1);
      blob.setValue("by ", FOREGROUND_DARK_COLOR);
      blob.setIndentLevel(0);
      writePersonAndDate(authorName, authorEmail, authorTime, shaOrPackId, firstCommentLine, blob);

      // Formatted strings are compared, so times that differ only below the display precision
      // count as equal and the committer time is omitted.
      boolean writeCommitterTime =
          authorTime == null || committerTime == null || !formatDate(authorTime).equals(formatDate(committerTime));

      // Only names are compared; same name with a different email omits the committer.
      boolean writeCommitter = !Objects.equals(authorName, committerName);

      if (writeCommitterTime || writeCommitter) {
        blob.setIndentLevel(-1);
        blob.getLogger(VALUE_SEPARATOR);
        blob.setValue("committed ", FOREGROUND_DARK_COLOR);
        String name = null;
        String email = null;
        if (writeCommitter) {
          name = committerName;
          email = committerEmail;

          // "by " is written only when a name or email follows it.
          if ((name != null) || (email != null)) {
            blob.setValue("by ", FOREGROUND_DARK_COLOR);
          }
        }
        blob.setIndentLevel(0);
        // When only the committer differs, the time is cleared so the line reads "committed by
        // <committer>" with no date.
        if (!writeCommitterTime) {
          committerTime = null;
        }
        writePersonAndDate(name, email, committerTime, shaOrPackId, firstCommentLine, blob);
      }
    }

    return VALUE_SEPARATOR;
  }

  public void writeAuthorInfo(@Nullable final String message, @Nullable final IssueLinkResult issueLinks,
                              @Nullable final String previousMessage, @NotNull final StyledTextSink blob) {
    final String comment = StringUtils.nullToEmpty(message);
    final LinkProcessor processor =
        issueLinks != null ? refResolver.resolve(issueLinks) : LinkProcessor.DEFAULT;
    blob.setBold(true);
    processor.process(comment, new PrefixingWriter(this, previousMessage, new LineBufferingWriter(this, blob)));
    blob.setBold(false);
  }

  private void writePersonAndDate(@Nullable final String name, @Nullable final String email, @Nullable final Date time,
                                  @NotNull final Sha1Digest shaOrPackId, @Nullable final String lineOfComment,
                                  final ValueSink blob) {
    // An empty email is treated as absent, so it never produces a link.
    final String nonEmptyEmail = StringUtils.emptyToNull(email);

    // Cases: neither name nor email writes only the date, without the ", " prefix; email alone
    // becomes a mailto link; name alone is plain text; name and email make the name a link.
    if (name == null) {
      if (nonEmptyEmail == null) {
        if (time != null) {
          blob.getLogger(formatDate(time));
        }
        return;
      }
      blob.setPair(nonEmptyEmail, buildMailtoLink(nonEmptyEmail, shaOrPackId, lineOfComment));
    }
    else if (nonEmptyEmail == null) {
      blob.getLogger(name);
    }
    else {
      blob.setPair(name, buildMailtoLink(nonEmptyEmail, shaOrPackId, lineOfComment));
    }
    if (time != null) {
      blob.getLogger(", ");
      blob.getLogger(formatDate(time));
    }
  }

  private String formatDate(final Date time) {
    // The format is fetched on each call, so the provider's current format is used.
    return dateFormatSource.getDateFormat().format(time);
  }

  @NotNull
  private static String buildMailtoLink(@NotNull final String email, @NotNull final Sha1Digest shaOrPackId, @Nullable final String commentPrefix) {
    final StringBuilder subject = new StringBuilder();
    subject.append("Commit ");
    subject.append(ObjectIds.toShortString(shaOrPackId));
    subject.append(": ");
    subject
        .append(CommitMessageUtils.shortenToLimitOrNull(commentPrefix, CommitMessageUtils.SHORT_LIMIT));
    StringUtils.replaceTail(subject, 76, "...");
    // The tab joining email and subject is the separator parseMailtoLink splits on.
    return "norterex://mailto?" + email + "\t" + subject.toString();
  }

  /**
   * True when word i is a hash and is the last word, or the next word is empty or starts with
   * neither a letter nor a digit; a hash followed by "." counts, one followed by "x" does not. i
   * must be a valid index.
   */
  static boolean isStandaloneHash(final List<String> v, final int i) {
    final String word = v.get(i);
    if (!HASH_PATTERN.matcher(word).matches()) {
      return false;
    }
    if (i >= (v.size() - 1)) {
      return true;
    }
    final String next = v.get(i + 1);
    return next
         .isEmpty()
           || !Character.isLetterOrDigit(next.charAt(0));
  }
}
