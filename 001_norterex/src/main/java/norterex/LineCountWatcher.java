/*
 * Listener that refreshes the preview editor's margin only when its row count changes, comparing
 * against the last count seen since construction.
 */
package norterex;

class LineCountWatcher implements LinesChangedListener {

  final SyntaxColorPanel owner;
  private int lineCount;

  LineCountWatcher(SyntaxColorPanel owner) {
    this.owner = owner;
    this.lineCount = this.owner.editor.getRowCount();
  }

  @Override
  public void linesChanged(LinesChangedEvent e) {
    int count = this.owner.editor.getRowCount();
    if (count == this.lineCount) {
      return;
    }
    this.lineCount = count;
    this.owner.editor.refreshMargin();
  }
}
