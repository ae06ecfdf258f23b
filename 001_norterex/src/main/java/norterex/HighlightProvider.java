/*
 * Supplies per-line style tokens to WordCaretHandler from the owner's highlighter, returning null
 * for every line while no highlighter is set.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class HighlightProvider extends WordCaretHandler {
  final LineTextEditor owner;

  HighlightProvider(LineTextEditor owner) {
    this.owner = owner;
  }

  @Override
  protected StyleKind @Nullable [] getLineSegments(int i2) {
    return owner.highlighter != null ? owner.highlighter.getTokensOfLine(i2) : null;
  }
}
