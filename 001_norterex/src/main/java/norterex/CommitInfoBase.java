/*
 * Base for list entries that describe one commit. Entries sort by committer time and render a
 * tooltip as a sequence of label and value rows. collectRows fills the rows, and subclasses may
 * override it. renderWith then writes each row in turn to the sink, setting the sink index to 1
 * before each one.
 */
package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CommitInfoBase extends ItemSelectionHolder {

  private final Commit2 commit;

  /**
   * Always writes both label and value, even when the value is null, unlike createDateRow.
   */
  @NotNull
  public static TextAppender createRow(@NotNull final String title, @Nullable final String value) {
    return (
      (sink, searchTerm) -> {
        Tooltip.writeLabel(title, sink);
        sink.getLogger(value);
    });
  }

  @NotNull
  protected static TextAppender createDateRow(
      @NotNull final String label,
      @Nullable final Date date,
      @NotNull final DateFormatFactory formatFactory) {
    return (
        (sink, searchTerm) -> {
      // A missing date drops the whole row, label included.
      if (date == null) return;
      Tooltip.writeLabel(label, sink);
      sink.getLogger(formatFactory.getFormatter().format(date));
    });
  }

  /**
   * Example: name n and email e give "n <e>", e alone gives "<e>", and both null give an empty
   * string.
   */
  protected static String formatNameEmail(@Nullable String name, @Nullable String email) {
    StringBuilder out = new StringBuilder();
    if (name != null) {
      out.append(name);
    }
    if (email != null) {
      if (out.length() > 0) out.append(" ");
      out.append("<").append(email).append(">");
    }
    return out.toString();
  }

  protected CommitInfoBase(@NotNull Commit2 commit) {
    this.commit = commit;
  }

  @Override
  public final long getValue() {
    // Entries without a committer date get 0, so the newest-first date order in RefMultimap puts
    // them last.
    Date date = commit.getCommitterDate();
    return (date == null ? 0 : date.getTime());
  }

  @Override
  public final void renderWith(
      @NotNull RendererRegistry rendererRegistry,
      @NotNull ValueSink sink,
      @NotNull DateFormatFactory formatFactory,
      @NotNull BiConsumer series
  ) {
    List<TextAppender> rows = new ArrayList<>();
    collectRows(rows, formatFactory);
    for (TextAppender textAppender : rows) {
      sink.setIndex(1);
      textAppender.appendText(sink, series);
    }
  }

  /**
   * Rows come in this order: author date, author, message cut to the short limit, commit date,
   * committer, abbreviated id. An override replaces these rows unless it calls this method.
   */
  protected void collectRows(@NotNull List<TextAppender> rows, @NotNull DateFormatFactory formatFactory) {
    rows.add(createDateRow(ColumnTitles.getDate(), this.commit.getAuthorDate(), formatFactory));
    rows.add(createRow(ColumnTitles.getAuthor(), formatNameEmail(this.commit.getAuthorName(), this.commit.getAuthorEmail())));
    rows.add(createRow("Commit Message", CommitMessageUtils.shortenToShortLimit(this.commit.getMessage())));
    rows.add(createDateRow(ColumnTitles.getCommitDate(), this.commit.getCommitterDate(), formatFactory));
    rows.add(createRow(ColumnTitles.getCommitter(), formatNameEmail(this.commit.getCommitterName(), this.commit.getCommitterEmail())));
    rows.add(createRow(ColumnTitles.getId(), ObjectIds.abbreviate(this.commit.getId())));
  }

  @NotNull
  protected final Commit2 getCommit() {
    return this.commit;
  }
}
