/*
 * Throttled job that reapplies the preview editor's text style, redraws it and then reruns the
 * panel's caret callback.
 */
package norterex;

class ColorApplyAction extends ThrottledJob {
  final SyntaxColorPanel editor;

  ColorApplyAction(SyntaxColorPanel editor, int delayMs, boolean once, DisposalCondition display) {
    super(delayMs, once, display);
    this.editor = editor;
  }

  @Override
  protected void doRun() {
    this.editor.editor.applyTextStyle();
    this.editor.editor.redrawText();
    this.editor.caretRunnable.run();
  }
}
