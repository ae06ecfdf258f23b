/*
 * Fills the left, merge and right slots of a HighlightContext with plain text widgets, and lets
 * callers set the text of each. Each create hook builds a container holding a new Text and stores
 * that Text in a field. A setter works only after its matching hook has run, since the field is
 * null until then.
 */
package norterex;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

public final class TextPairEditor extends HighlightContext {
   private Text leftText;
   private Text rightText;
   private Text resultText;

   public TextPairEditor(
      @NotNull Composite parent,
      @NotNull MergeLayout mergeSizeKey,
      boolean manualRefresh,
      @NotNull StyleUpdater context,
      @NotNull CompareExecutorContext changeListener,
      @NotNull PostChangeBehaviorProvider behaviorProvider,
      @NotNull GroupSettings fontSettings
   ) {
      super(parent, mergeSizeKey, manualRefresh, context, changeListener, behaviorProvider, fontSettings);
   }

   @Override
   protected Control createLeftControl(@NotNull Composite parent) {
      Composite container = new Composite(parent, 2048);
      this.leftText = this.createText(container);
      return container;
   }

   @Override
   protected Control createMergeControl(@NotNull Composite parent) {
      Composite container = new Composite(parent, 2048);
      this.resultText = this.createText(container);
      return container;
   }

   @Override
   protected Control createRightControl(@NotNull Composite parent) {
      Composite container = new Composite(parent, 2048);
      this.rightText = this.createText(container);
      return container;
   }

   public void setLeftText(String text) {
      this.leftText.setText(text);
   }

   public void setRightText(String text) {
      this.rightText.setText(text);
   }

   public void setResultText(String text) {
      this.resultText.setText(text);
   }

   /**
    * Gives the container a one-column grid with 2-pixel margins, then adds a text widget whose
    * layout data grabs extra space horizontally and vertically.
    */
   private Text createText(Composite parent) {
      GridLayout gridLayout = new GridLayout(1, false);
      gridLayout.marginWidth = 2;
      gridLayout.marginHeight = 2;
      parent.setLayout(gridLayout);
      Text text = new Text(parent, 524300);
      text.setLayoutData(new GridData(4, 16777216, true, true));
      return text;
   }
}
