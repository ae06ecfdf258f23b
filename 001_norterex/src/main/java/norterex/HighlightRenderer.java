/*
 * Base for renderers that write a new path and an optional old path into a styled sink or draw
 * them into a cell, with middle elision as the shared text style.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.Nullable;

abstract class HighlightRenderer {

  protected final TextElider style;

  public abstract void drawDetails(FsPath path, @Nullable FsPath oldPath, StyledTextSink sink);

  public abstract void drawCell(FsPath path, @Nullable FsPath oldPath, int x, int y, int maxWidth, TextLayout layout, GC gc, Control control);

  /**
   * When the shared highlight option is off, a is handed to the writer unchanged and true is
   * returned. Otherwise StringDiffer compares a with b through a DelegatingSink and its result is
   * returned.
   */
  protected boolean checkText(String a, String b, boolean firstA, StyledTextSink writer) {
    if (!CommitTableRenderer.highlightRenamedOption.getValueSynchronized()) {
      writer.getLogger(a);
      return true;
    } else {
      return StringDiffer.diff(a, b, new DelegatingSink(this, writer), firstA);
    }
  }

  HighlightRenderer() {
    this.style = TextElider.middleElider;
  }
}
