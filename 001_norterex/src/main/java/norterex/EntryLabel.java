package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Names one version of a pull request by who last wrote it and when, e.g. "Jane Doe, Mar 3, 2024,
 * 10:15 AM"; used to tell diverged versions apart.
 */
final class EntryLabel {

  private final String label;

  private EntryLabel(@NotNull String label) {
    this.label = label;
  }

  /**
   * The updater wins over the creator. A note that does not read as a pull request is named by its
   * content hash.
   */
  @NotNull
  public static EntryLabel of(@NotNull NoteEntry version) {
    // Null when the note does not read as a pull request.
    final PullRequestInfo info = PullRequestInfo.tryFrom(version);
    if (info == null) {
      return new EntryLabel(version.getContentHash().toHexString());
    }
    // When no update is recorded, the creator is expected to be set.
    final PersonIdent2 author = info.getUpdated() != null ? info.getUpdated() : info.getCreated();
    // Medium date and short time in the default locale. A new formatter is made on each call
    // because DateFormat is not thread-safe.
    final String when = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(author.getWhen());
    return new EntryLabel(PersonIdent2.nameOrEmail(author) + ", " + when);
  }

  @NotNull
  public String getLabel() {
    return label;
  }
}
