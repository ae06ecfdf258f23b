/*
 * Supplies the language list's row text as each Language's label; toText casts every row to
 * Language, so only Language rows are expected.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SyntaxHighlightingLabelProvider extends DelegatingComparator {
  SyntaxHighlightingLabelProvider(SyntaxHighlightingDialog dialog, String text) {
    super(text);
  }

  @NotNull
  public String getText(@NotNull Language language) {
    return language.getLabel();
  }

  @NotNull
  @Override
  public String toText(@NotNull Object item) {
    return this.getText((Language) item);
  }
}
