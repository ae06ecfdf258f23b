/*
 * Renders completion items in a text column by asking each item to write itself into the sink,
 * passing this column's index. Its plain-text form is always empty, and the enabled flag decides
 * whether the column is editable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IndexedCompletionProvider extends TextColumnBase<CompletionItem> {

  final boolean enabled;
  final int index;

  IndexedCompletionProvider(CompletionSupport completionSupport, String name, boolean enabled, int index) {
    super(name);
    this.enabled = enabled;
    this.index = index;
  }

  @Override
  protected String toText(@NotNull CompletionItem completionItem) {
    if (completionItem == null) {
      nullCheckFailed(0);
    }

    return "";
  }

  @Override
  public boolean isEditable() {
    return enabled;
  }

  @Override
  protected void fillText(@NotNull CompletionItem completionItem, @NotNull StyledTextSink styledTextSink) {
    if (completionItem == null) {
      nullCheckFailed(1);
    }
    if (styledTextSink == null) {
      nullCheckFailed(2);
    }

    completionItem.appendTo(index, styledTextSink);
  }

  private static void nullCheckFailed(int argNo) {
    // Argument 2 is the sink and is reported as parameter index 1; any other number reports index
    // 0.
    String exceptionText = String.format("Argument %s for @NotNull parameter must not be null",
        argNo == 2 ? "1" : "0");
    throw new IllegalArgumentException(exceptionText);
  }
}
