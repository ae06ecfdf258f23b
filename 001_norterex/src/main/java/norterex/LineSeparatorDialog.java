/*
 * Decides which line separator to use when writing a file, falling back to asking the user to
 * choose LF, CR or CR+LF. selectLineSeparator either hands a supplied separator to the consumer or
 * shows the dialog with a LineSeparatorDialogCallback. That callback later delivers
 * selectedLineSeparator or runs onCancel. createMainControl preselects the radio matching the
 * system separator. hasChildShells copies the checked radio into selectedLineSeparator before the
 * base class continues, and that field is what the callback reads.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LineSeparatorDialog extends StandardDialog {
   private RadioField lfRadio;
   private RadioField crRadio;
   private RadioField crlfRadio;
   /**
    * Package-private so LineSeparatorDialogCallback can read it; it stays null until
    * hasChildShells assigns it.
    */
   LineSeparator selectedLineSeparator;

   // Uses the first line separator supplied; only asks the user if no supplier provides one.
   public static void selectLineSeparator(
      @Nullable LineSeparatorSupplier firstSupplier,
      @Nullable LineSeparatorSupplier secondSupplier,
      @Nullable LineSeparatorSupplier thirdSupplier,
      @Nullable String fileName,
      @NotNull ShellScope shellScope,
      @NotNull Consumer consumer,
      @NotNull Runnable onCancel
   ) {
      // A null supplier is skipped, and so is a supplier returning null; the next one is then
      // tried.
      if (firstSupplier != null) {
         LineSeparator lineSeparator = firstSupplier.supplyLineSeparatorWriter();
         if (lineSeparator != null) {
            consumer.accept(lineSeparator);
            return;
         }
      }

      if (secondSupplier != null) {
         LineSeparator lineSeparator = secondSupplier.supplyLineSeparatorWriter();
         if (lineSeparator != null) {
            consumer.accept(lineSeparator);
            return;
         }
      }

      if (thirdSupplier != null) {
         LineSeparator lineSeparator = thirdSupplier.supplyLineSeparatorWriter();
         if (lineSeparator != null) {
            consumer.accept(lineSeparator);
            return;
         }
      }

      LineSeparatorDialog dialog = new LineSeparatorDialog(fileName, shellScope);
      dialog.show(new LineSeparatorDialogCallback(consumer, dialog, onCancel));
   }

   @NotNull
   public static String getSeparatorName(@NotNull LineSeparator lineSeparator) {
      // The labels match the radio texts in createMainControl. As an exhaustive switch expression,
      // it fails to compile if a new LineSeparator constant gets no case.
      return switch (lineSeparator) {
         case LF -> "LF (Unix, macOS)";
         case CR -> "CR (classic macOS)";
         case CRLF -> "CR+LF (Windows)";
      };
   }

   private LineSeparatorDialog(@Nullable String fileName, @NotNull ShellScope shellScope) {
      super(268437600, "scTextComponentLineSeparator", "Select Line-Endings",
         fileName != null ? "Choose the line-endings to use for writing the " + fileName + " file." : "Choose the line-endings to use for writing the file.", shellScope);
      this.setTitle("Line-Endings");
      this.getLogger().setText("Select");
   }

   @Override
   @NotNull
   protected Control createMainControl(@NotNull Composite parent) {
      Composite panel = WidgetFactory.createPanel(parent);
      ButtonGroup group = new ButtonGroup();
      this.lfRadio = new RadioField("LF (Unix, macOS)", group, panel);
      this.crRadio = new RadioField("CR (classic macOS)", group, panel);
      this.crlfRadio = new RadioField("CR+LF (Windows)", group, panel);
      LineSeparator systemSeparator = LineSeparator.SYSTEM;
      // Any system separator other than CRLF or CR marks the LF radio.
      if (systemSeparator.equals(LineSeparator.CRLF)) {
         this.crlfRadio.notifyGroup();
      } else if (systemSeparator.equals(LineSeparator.CR)) {
         this.crRadio.notifyGroup();
      } else {
         this.lfRadio.notifyGroup();
      }

      this.lfRadio.bind(this.uiTracker);
      this.crRadio.bind(this.uiTracker);
      this.crlfRadio.bind(this.uiTracker);
      LayoutBuilder builder = LayoutBuilder.on(panel);
      builder.add(this.lfRadio);
      builder.newRow();
      builder.add(this.crRadio);
      builder.newRow();
      builder.add(this.crlfRadio);
      return panel;
   }

   @Override
   protected void focusFirstControl() {
      this.getSelectedRadio().focus();
   }

   @Override
   protected void hasChildShells() {
      // Checks run in the same order as getSelectedRadio. If no radio is checked, a BugException
      // is thrown rather than leaving the field unset.
      if (this.crlfRadio.isChecked()) {
         this.selectedLineSeparator = LineSeparator.CRLF;
      } else if (this.crRadio.isChecked()) {
         this.selectedLineSeparator = LineSeparator.CR;
      } else {
         if (!this.lfRadio.isChecked()) {
            throw new BugException();
         }

         this.selectedLineSeparator = LineSeparator.LF;
      }

      super.hasChildShells();
   }

   @NotNull
   private RadioField getSelectedRadio() {
      if (this.crlfRadio.isChecked()) {
         return this.crlfRadio;
      } else if (this.crRadio.isChecked()) {
         return this.crRadio;
      } else {
         // Here a missing selection is only asserted, whereas hasChildShells throws.
         Assertions.assertTrue(this.lfRadio.isChecked());
         return this.lfRadio;
      }
   }
}
