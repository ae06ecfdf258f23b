/*
 * Search result entry that comes in two shapes, and a null file marks the commit-built one. The
 * commit-built shape carries a label built in advance and opens its commit through
 * ObjectFinder.openRef when chosen. The file-built shape holds a file diff with exactly one of an
 * origin or a failure, compares by value and prints as the repository followed by the origin or
 * failure in brackets. hashCode, equals and toString each branch on which shape the item has.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Search result for one commit; its label is fixed when it is built. As an origin candidate of
 * the blame window it pairs a file diff with either line changes or a failure, never both and
 * never neither.
 */
final class CommitItem implements SearchSink {

    private final String text;

    private final CommitData commit;

    private final TaskContext side;

    private final FileDiff file;
    @Nullable private final BlameLineOrigin fileContent;
    @Nullable private final FailureInfo fileDiff;

    /**
     * The label is the short id, then a space and the formatted author date when both exist, then
     * a colon and the message cut to 80 characters, then " by " and the author name. With no date
     * it reads "<short id>: <message> by <author>".
     */
    CommitItem(@NotNull final Commit2 commit, @NotNull final TaskContext side, final DateFormatter dateFormatter) {
        if (commit == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        if (side == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 1));
        }
        final StringBuilder output = new StringBuilder();
        output.append(ObjectIds.toShortString(commit.getId()));
        final Date rAuthorDate = commit.getAuthorDate();
        // The date part is skipped when the commit has no author date or when no formatter was
        // passed, so both cases still give a complete label.
        if (rAuthorDate != null && dateFormatter != null) {
            output.append(" ");
            output.append(dateFormatter.format(rAuthorDate));
        }
        output.append(": ");
        output.append(CommitMessageUtils.shortenToLimit(commit.getTrimmedMessage(), 80));
        output.append(" by ");
        output.append(commit.getAuthorName());
        this.text = output.toString();
        this.commit = commit;
        this.side = side;
        // The file fields stay null; hashCode, equals and toString test file for null to recognise
        // a commit-built item.
        this.file = null;
        this.fileContent = null;
        this.fileDiff = null;
    }

    CommitItem(
        @NotNull FileDiff file, @Nullable BlameLineOrigin fileContent, @Nullable FailureInfo fileDiff) {
      // Exactly one of origin and failure must be given; both null or both set fails the
      // assertion.
      Assertions.assertTrue((fileContent != null) ^ (fileDiff != null));
      // The commit fields stay null, so registerOutputHandler needs an item built from a commit.
      this.text = null;
      this.commit = null;
      this.side = null;
      this.file = file;
      this.fileContent = fileContent;
      this.fileDiff = fileDiff;
    }

    @Override
    public int hashCode() {
        // File-built items XOR the hashes of file, origin and failure, with a null part counting
        // as 0. This agrees with the value comparison in equals.
        if (this.file != null) {
          return this.file.hashCode()
              ^ (this.fileContent != null ? this.fileContent.hashCode() : 0)
              ^ (this.fileDiff != null ? this.fileDiff.hashCode() : 0);
        }
        // The hash mixes the label, the commit and the repository root, while equals is identity
        // only, so two distinct items are never equal.
        return Objects.hash(this.text, this.commit, this.side.getLocation().getRootPath());
    }

    @Override
    public boolean equals(final Object o) {
        if (this.file != null) {
          // Needs the exact same class. File, origin and failure are then compared with
          // Objects.equals, so a null part equals only null.
          if (o == null || o.getClass() != this.getClass()) return false;
          else {
            CommitItem diff = (CommitItem) o;
            return Objects.equals(this.file, diff.file)
                && Objects.equals(this.fileContent, diff.fileContent)
                && Objects.equals(this.fileDiff, diff.fileDiff);
          }
        }
        // Commit-built items are equal only to themselves.
        return o == this;
    }

    @Override
    public String toString() {
      // Commit-built items fall back to Object's default text, not the label.
      if (this.file == null) {
        return super.toString();
      }
      // Prints the origin when present, else the failure, inside brackets after the repository.
      return this.file.getRepository()
          + "["
          + (this.fileContent != null ? this.fileContent : this.fileDiff)
          + "]";
    }

    public FileDiff getFile() {
      return this.file;
    }

    @Nullable
    public BlameLineOrigin getFileContent() {
      return this.fileContent;
    }

    @Nullable
    public FailureInfo getFileDiff() {
      return this.fileDiff;
    }

    @Override
    public void registerInputHandler(@NotNull final StyledTextSink iph) {
        if (iph == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        // The label built in the constructor goes to the sink unchanged on every call.
        iph.getLogger(this.text);
    }

    @Override
    public void registerOutputHandler(@NotNull final OutputHandler baseOutputHandler) {
        if (baseOutputHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
        // Any handler that is not an ObjectFinder fails this cast with ClassCastException.
        final ObjectFinder outputHandler = (ObjectFinder)baseOutputHandler;
        // Wraps the commit id in a DigestLabel so the finder's openRef can open that commit in
        // this item's repository context.
        outputHandler.openRef(new DigestLabel(this.commit.getId()), this.side);
    }
}
