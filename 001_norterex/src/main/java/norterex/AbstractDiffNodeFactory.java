package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editable view of one side of a comparison. An edit of the side's text replaces the affected
 * lines of the current contents; inner-line changes of the edited block are computed again only
 * while it stays within the given limit.
 */
abstract class AbstractDiffNodeFactory implements DiffOptions {
  @NotNull
  final ComparisonSide side;
  @NotNull
  final ChangesModel factory;
  /**
   * Blocks with more lines keep their changes as they are when edited.
   */
  final int recalcLimit;
  /**
   * The contents this view belongs to; null for the contents that the model holds.
   */
  @Nullable
  private SettingsKey contents;

  protected AbstractDiffNodeFactory(@NotNull ComparisonSide side, @NotNull ChangesModel factory, int recalcLimit) {
    this.side = side;
    this.factory = factory;
    this.recalcLimit = recalcLimit;
  }

  /**
   * A new view of the given side for the given model.
   */
  @NotNull
  protected abstract AbstractDiffNodeFactory create(@NotNull ComparisonSide side, int recalcLimit, @NotNull ChangesModel factory);

  /**
   * A request like the given one, with the given options of both sides.
   */
  @NotNull
  protected abstract DiffRequest rebuild(@NotNull DiffRequest request, @NotNull TextComparisonOptions leftOptions, @NotNull TextComparisonOptions rightOptions, boolean leftEditable, boolean rightEditable, @Nullable String title, @NotNull WriterFactory leftWriter, @NotNull WriterFactory rightWriter, @Nullable LineSeparator leftSeparator, @Nullable LineSeparator rightSeparator, @NotNull LineEndingType leftEndingType, @NotNull LineEndingType rightEndingType);

  @Override
  public DiffOptions withSettings(SettingsKey settings) {
    AbstractDiffNodeFactory result = create(side, recalcLimit, factory);
    result.contents = settings;
    return result;
  }

  /**
   * Replaces the text from beginOffset to endOffset, on the view lines beginLine to endLine, with
   * the given text, and makes the result the model's contents.
   *
   * @return false when the contents have changed meanwhile, so the edit was not applied
   */
  @Override
  public boolean visitRange(int beginOffset, int endOffset, int beginLine, int endLine, @Nullable PaneMode viewMode, @NotNull String s) {
    SettingsKey current = contents != null ? contents : factory.getCurrentContents();
    if (current == null) {
      return false;
    }

    DiffBlockList layout = side.isLeft() ? current.leftLayout : current.rightLayout;
    List<String> oldTexts = current.diff.textsFor(side);
    int rawBegin = toRawOffset(layout, beginOffset, beginLine);
    int rawEnd = toRawOffset(layout, endOffset, endLine);

    // The replacement covers whole lines: from the line holding rawBegin, where an offset at a
    // line's end belongs to the next line, up to and including the line holding rawEnd.
    int fromLine = 0;
    int fromOffset = 0;
    while (fromLine < oldTexts.size() - 1 && fromOffset + oldTexts.get(fromLine).length() <= rawBegin) {
      fromOffset += oldTexts.get(fromLine).length();
      fromLine++;
    }
    int toLine = fromLine;
    int toOffset = fromOffset;
    while (toLine < oldTexts.size() && (toLine == fromLine || toOffset < rawEnd)) {
      toOffset += oldTexts.get(toLine).length();
      toLine++;
    }
    StringBuilder replaced = new StringBuilder();
    for (int i = fromLine; i < toLine; i++) {
      replaced.append(oldTexts.get(i));
    }
    String newText = replaced.substring(0, rawBegin - fromOffset) + s + replaced.substring(Math.min(replaced.length(), rawEnd - fromOffset));
    List<String> newLines = StringUtils.splitLines(newText, true);

    LineReplacement replacement = LineReplacement.replaceLines(
        current.diff, EditSet.EMPTY, fromLine, toLine, newLines, current.compareState, side, current.layout,
        current.compare.compact, current.compare.compactParams, true, recalcLimit);

    DiffRequest request = current.getRequest();
    TextComparisonOptions edited = side.isLeft() ? request.getLeft() : request.getRight();
    TextComparisonOptions options = new TextComparisonOptions(replacement.model().textsFor(side), edited.isTrimWhitespace(), edited.isIgnoreCase(), edited.isIgnoreComments(), edited.pathFilter);
    DiffRequest newRequest = rebuild(request,
        side.isLeft() ? options : request.getLeft(),
        side.isLeft() ? request.getRight() : options,
        request.leftEditable, request.rightEditable, request.title,
        request.leftRevision, request.rightRevision, request.leftLabel, request.rightLabel,
        request.leftPath, request.rightPath);

    SettingsKey newContents = ChangesModel.createContentsState(
        replacement.model(), newRequest, current.selection, replacement.changes(), current, current.revision + 1,
        current.leftInput, current.rightInput, replacement.lineStates(), current.compare);
    return factory.applyEdit(current, newContents);
  }

  /**
   * Turns an offset in the view's text into an offset in the side's full text: the offset within
   * the view line plus the full text's length before that line.
   */
  private static int toRawOffset(@NotNull DiffBlockList layout, int offset, int line) {
    int lineStart = 0;
    for (int i = 0; i < line; i++) {
      lineStart += layout.getText(i).length();
    }
    return offset - lineStart + ChangesModel.getTextLength(layout, line);
  }
}
