/*
 * Immutable bundle of the proposed items, the preselected item, the caret and the replaced range,
 * handed to showPopup.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class CompletionRequest {

  final List items;
  final CompletionItem selected;
  final int caret;
  final int start;
  final int end;

  public CompletionRequest(List items, @Nullable CompletionItem selected, int start, int caret) {
    // The short form replaces start..caret, so end equals the caret.
    this(items, selected, caret, start, caret);
  }

  public CompletionRequest(List items, @Nullable CompletionItem selected, int caret, int start, int end) {
    // Requires at least one item, and a selected item must be one of them.
    Assertions.assertTrue(items.size() > 0);
    Assertions.assertTrue(selected == null || items.contains(selected));

    this.items = items;
    this.selected = selected;
    this.caret = caret;
    this.start = start;
    this.end = end;
  }
}
