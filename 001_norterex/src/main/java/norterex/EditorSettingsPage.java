/*
 * Builds a panel of check boxes for the EditorSettings flags, fills them from the settings, and
 * writes them back in saveSettings. createControl must run before assignMnemonics or saveSettings,
 * because both use the check-box fields it creates. The two smart-enter sub-options depend on the
 * auto-indent box: they are enabled only while it is checked and saved only then.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class EditorSettingsPage {
   private final EditorSettings settings;
   private CheckBoxField tabToSpacesCheckBox;
   private CheckBoxField homeEndCheckBox;
   private CheckBoxField smartHomeCheckBox;
   private CheckBoxField cursorLimitCheckBox;
   private CheckBoxField autoIndentCheckBox;
   private CheckBoxField ignoreEmptyLinesCheckBox;
   private CheckBoxField trimWhitespaceCheckBox;

   public EditorSettingsPage(@NotNull EditorSettings settings) {
      this.settings = settings;
   }

   public Control createControl(Composite parent) {
      Composite panel = WidgetFactory.createPanel(parent);
      // No box is created for focusNextChange, so this page neither shows nor changes that flag.
      this.tabToSpacesCheckBox = new CheckBoxField("Tab enters and Backspace deletes multiple leading spaces", panel);
      this.tabToSpacesCheckBox.setChecked(this.settings.isTabToSpaces());
      this.homeEndCheckBox = new CheckBoxField("Home and end: operate on line, not the document", panel);
      this.homeEndCheckBox.setChecked(this.settings.isHomeEndToLineNotDocument());
      this.smartHomeCheckBox = new CheckBoxField("Begin of line: jump to first non-whitespace character", panel);
      this.smartHomeCheckBox.setChecked(this.settings.isSmartHome());
      this.cursorLimitCheckBox = new CheckBoxField("Left and right cursor moves: limit to current line", panel);
      this.cursorLimitCheckBox.setChecked(this.settings.isCursorLeftRightLimited());
      this.autoIndentCheckBox = new CheckBoxField("Autoindent new lines", panel);
      this.autoIndentCheckBox.setChecked(this.settings.isSmartEnterAutoIndent());
      this.ignoreEmptyLinesCheckBox = new CheckBoxField("Use indentation from previous non-empty line", panel);
      this.ignoreEmptyLinesCheckBox.setChecked(this.settings.isSmartEnterIgnoreEmptyLines());
      this.trimWhitespaceCheckBox = new CheckBoxField("Trim whitespace", panel);
      this.trimWhitespaceCheckBox.setChecked(this.settings.isSmartEnterDeleteWhitespace());
      // The handler reads autoIndentCheckBox and writes the enabled state of the two sub-option
      // boxes, so it is attached only after all three exist.
      this.autoIndentCheckBox.addListenerAndNotify(event -> this.updateIndentOptionsEnabled());
      LayoutBuilder builder = LayoutBuilder.on(panel);
      builder.add(this.tabToSpacesCheckBox);
      builder.addSpacing();
      builder.add(this.homeEndCheckBox);
      builder.addSpacing();
      builder.add(this.smartHomeCheckBox);
      builder.addSpacing();
      builder.add(this.cursorLimitCheckBox);
      builder.addSpacing();
      builder.add(this.autoIndentCheckBox);
      builder.newRow();
      // The two sub-option boxes sit in their own nested row below auto-indent instead of in the
      // main builder sequence.
      builder.apply(
         LayoutBuilder2.filledRow(panel)
            .endGrid()
            .addPH(LayoutBuilder.rowOn(panel).add(this.ignoreEmptyLinesCheckBox).newRow().add(this.trimWhitespaceCheckBox))
      );
      return panel;
   }

   public void assignMnemonics(MnemonicAssigner assigner) {
      this.tabToSpacesCheckBox.attachTo(assigner);
      this.homeEndCheckBox.attachTo(assigner);
      this.smartHomeCheckBox.attachTo(assigner);
      this.cursorLimitCheckBox.attachTo(assigner);
      this.autoIndentCheckBox.attachTo(assigner);
      this.ignoreEmptyLinesCheckBox.attachTo(assigner);
      this.trimWhitespaceCheckBox.attachTo(assigner);
   }

   public void saveSettings() {
      this.settings.setTabToSpaces(this.tabToSpacesCheckBox.isChecked());
      this.settings.setHomeEndToLineNotDocument(this.homeEndCheckBox.isChecked());
      this.settings.setSmartHome(this.smartHomeCheckBox.isChecked());
      this.settings.setCursorLeftRightLimited(this.cursorLimitCheckBox.isChecked());
      boolean autoIndent = this.autoIndentCheckBox.isChecked();
      this.settings.setSmartEnterAutoIndent(autoIndent);
      // With auto-indent off, the stored ignore-empty-lines and trim-whitespace values stay as
      // they were. For example, unchecking both auto-indent and trim saves only autoIndent = false
      // and keeps trim's old value.
      if (autoIndent) {
         this.settings.setSmartEnterIgnoreEmptyLines(this.ignoreEmptyLinesCheckBox.isChecked());
         this.settings.setSmartEnterDeleteWhitespace(this.trimWhitespaceCheckBox.isChecked());
      }
   }

   private void updateIndentOptionsEnabled() {
      boolean autoIndent = this.autoIndentCheckBox.isChecked();
      this.ignoreEmptyLinesCheckBox.setEnabled2(autoIndent);
      this.trimWhitespaceCheckBox.setEnabled2(autoIndent);
   }
}
