package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the labels of a DialogBuilder strip. The text given at creation sizes the label, so a
 * sample of the widest expected text keeps later texts from being cut off.
 */
final class LabelBuilder implements LabelHandle {
   private final CLabel label;
   @Nullable
   private String value;

   @NotNull
   public static LabelBuilder create(@NotNull String text, boolean wrap, @NotNull Composite parent) {
      return new LabelBuilder(text, null, wrap, parent);
   }

   @NotNull
   public static LabelBuilder create(@NotNull String text, @NotNull Image image, @NotNull Composite parent) {
      return new LabelBuilder(text, image, false, parent);
   }

   private LabelBuilder(@NotNull String text, @Nullable Image image, boolean wrap, @NotNull Composite parent) {
      // Only the text-only factory can ask for wrapping; the image factory always passes false.
      label = new CLabel(parent, wrap ? SWT.WRAP : SWT.NONE);
      label.setText(text);
      label.setImage(image);
      DialogBuilder.applyFont(label);
      Sizes.applyDefaults(label);
   }

   @NotNull
   @Override
   public Control getControl() {
      return label;
   }

   @Override
   public void setText(@Nullable String text) {
      // Once the label is disposed, text changes are dropped.
      if (label.isDisposed()) {
         return;
      }
      // The label only ever grows: a shorter text leaves its width as it is.
      label.setText(StringUtils.nullToEmpty(text));
      // A text wider than the one the label was sized for widens it, laid out at once: a deferred
      // layout would hold back the window's other layouts until the events are read.
      if (label.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > label.getSize().x) {
         label.getShell().layout(new Control[] {label});
      }
   }

   @Override
   public void setValue(@Nullable String value) {
      // Stored before the disposal check, so getValue returns the last value even after the label
      // is gone.
      this.value = value;
      if (label.isDisposed()) {
         return;
      }
      label.setToolTipText(StringUtils.emptyToNull(value));
   }

   @Nullable
   @Override
   public String getValue() {
      return value;
   }

   @Override
   public void setImage(@Nullable Image image) {
      if (label.isDisposed()) {
         return;
      }
      label.setImage(image);
   }

   @NotNull
   @Override
   public DisposalCondition getDisposalCondition() {
      // Checked each time the condition is asked, not when it is created.
      return label::isDisposed;
   }
}
