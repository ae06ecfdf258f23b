package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of a file's line history: besides what blame knows of it, its id, the path the file
 * had in it and its message.
 */
public interface AnnotateRevision extends Commit {
  @NotNull
  Sha1Digest getId();

  @NotNull
  FsPath getFilePath();

  @Nullable
  String getMessage();

  @Override
  @Nullable
  default String getSubject() {
    String message = getMessage();
    if (message == null) {
      return null;
    }
    // Only the first line counts, trimmed; "Fix x\n\nMore" gives "Fix x", and a blank first line
    // gives null.
    int end = message.indexOf('\n');
    String subject = (end < 0 ? message : message.substring(0, end)).trim();
    return subject.isEmpty() ? null : subject;
  }

  @Override
  @Nullable
  default String getBody() {
    String message = getMessage();
    if (message == null) {
      return null;
    }
    int end = message.indexOf('\n');
    if (end < 0) {
      return null;
    }
    // Everything after the first newline, stripped; "Fix x\n\nMore" gives "More", and a one-line
    // message has no body.
    String body = message.substring(end + 1).strip();
    return body.isEmpty() ? null : body;
  }

  @Override
  @Nullable
  default FsPath getPath() {
    return getFilePath();
  }
}
