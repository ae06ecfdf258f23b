/*
 * Shows a status message in a label and lets any thread change it. setStatus records a text, or
 * null, under an id in pendingValues while holding this object's lock, then asks a throttled job
 * with a 100 delay to run. refreshLabel shows the lastValue of pendingValues on the SWT thread, or
 * the initial message when that value is null. Each entry carries a flag that says whether its
 * text is localized first.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StatusLabelUpdater implements TextHandle {
   private final SortedValueMap pendingValues;
   private final Label label;
   /**
    * The initial message is always translated and is shown whenever pendingValues yields no last
    * value.
    */
   private final Pair message;
   private final ThrottledJob updater;

   public StatusLabelUpdater(@NotNull String initialMessage, Composite labelContainer) {
      if (initialMessage == null) {
         $$$reportNull$$$0(0);
      }

      this.pendingValues = new SortedValueMap();
      this.message = new Pair(initialMessage, Boolean.TRUE);
      this.label = new Label(labelContainer, 0);
      setLabelText(this.message, this.label);
      DialogBuilder.applyFont(this.label);
      Sizes.applyDefaults(this.label);
      this.updater = new StatusLabelRefreshJob(this, 100, false, this.label);
   }

   @Override
   public Control getControl() {
      return this.label;
   }

   @Override
   public void setStatus(Comparable id, @Nullable String text, boolean translate) {
      synchronized(this) {
         this.pendingValues.put(id, text != null ? new Pair(text, translate ? Boolean.TRUE : Boolean.FALSE) : null);
      }

      this.updater.requestRun();
   }

   final void refreshLabel() {
      if (!DisplayManager.isSwtThread()) {
         // When called off the SWT thread, it reposts itself there and returns.
         DisplayManager.asyncExec(() -> {
            this.refreshLabel();
         });
      } else {
         NonNullHolder<Pair> pairToDisplay = new NonNullHolder(this.message);
         synchronized(this) {
            Pair pair = (Pair)this.pendingValues.lastValue();
            if (pair == null) {
               pair = this.message;
            }

            pairToDisplay.setValue(pair);
         }

         // The label may already be disposed by the time the throttled refresh runs; it is left
         // untouched then.
         if (!this.label.isDisposed()) {
            setLabelText(pairToDisplay.getValue(), this.label);
         }
      }
   }

   private static void setLabelText(@NotNull Pair text, @NotNull Label label) {
      if (text == null) {
         $$$reportNull$$$0(1);
      }

      if (label == null) {
         $$$reportNull$$$0(2);
      }

      // A true second element passes the text through Localization.translateText with key
      // "statusBarMessage"; false shows the text as it is.
      label.setText((Boolean)text.second ? Localization.translateText("statusBarMessage", (String)text.first, true, ComponentKind.label, label.getParent()) : (String)text.first);
   }

   // Reports a violated @NotNull contract.
   private static void $$$reportNull$$$0(int index) {
      Object[] args = new Object[1];
      switch (index) {
      case 2:
         args[0] = "1";
         break;
      default:
         args[0] = "0";
      }

      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
   }
}
