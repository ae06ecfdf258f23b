package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table column whose cells show the plain text of getText; describeItem may add to it.
 */
public abstract class ColumnBase<T> extends TableColumn<T> {

  protected ColumnBase(@NotNull String title) {
    super(title);
  }

  @Override
  @Nullable
  public abstract String getText(@NotNull T item);

  protected void describeItem(@NotNull T item, @NotNull StyledTextSink sink) {
    // A null text is passed on as an empty string.
    sink.getLogger(StringUtils.nullToEmpty(getText(item)));
  }

  /**
   * Orders by the texts in natural order; rows without text come first.
   */
  @Override
  public int compare(@NotNull T first, @NotNull T second, boolean descending) {
    String firstText = getText(first);
    String secondText = getText(second);
    // The same reference, two nulls included, is equal without further checks.
    if (firstText == secondText) {
      return 0;
    }
    // The direction applies only to the text order, so rows without text stay first when
    // descending too.
    int result = Comparators.compareNullity(firstText, secondText);
    if (result != 0) {
      return result;
    }
    return Comparators.applyDirection(Comparators.naturalCompare(firstText, secondText), descending);
  }

  @Override
  protected final void renderCell(@NotNull T item, @NotNull StyledTextSink sink) {
    describeItem(item, sink);
  }
}
