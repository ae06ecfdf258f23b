package norterex;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Saves one side of the shown comparison, as it was when the save was prepared, through the
 * comparison's source: the left side as the source's first content, the right side as its
 * second.
 */
final class ContentSaver implements KeyLookup {
  @NotNull
  final TextconvContentFactory factory;
  @NotNull
  final TextDiffView content;
  @NotNull
  final ComparisonSide side;

  ContentSaver(@NotNull TextconvContentFactory factory, @NotNull TextDiffView content, @NotNull ComparisonSide side) {
    this.factory = factory;
    this.content = content;
    this.side = side;
  }

  @Override
  public TaskContext getSource() {
    return ((RevisionKey) content.getData()).getChangedEvent();
  }

  /**
   * Returns null when the given result already covers this revision of the source, so there is
   * nothing to write.
   */
  @Nullable
  @Override
  public KeyedIndex lookup(@NotNull RepositoryClient client, @Nullable KeyedIndex current) throws IOException, CancelledIOException {
    SettingsKey contents = content.getContents();
    RevisionKey request = (RevisionKey) contents.getRequest();
    Object key = request.provider.getKey();
    if (current != null && Objects.equals(current.key, key) && current.index >= contents.revision) {
      return null;
    }

    TextLines lines = TextLines.fromList(contents.diff.textsFor(side));
    WriterFactory writer = side.isLeft() ? request.leftRevision : request.rightRevision;
    LineSeparator separator = side.isLeft() ? request.leftLabel : request.rightLabel;
    // Only an editable side can be saved, and an editable side has a writer and a separator.
    Assertions.assertTrue(writer != null && separator != null);
    if (side.isLeft()) {
      request.provider.write(lines, writer, separator, client);
    } else {
      request.provider.writeHistory(lines, writer, separator, client);
    }
    return new KeyedIndex(key, contents.revision);
  }
}
