/*
 * Builds a preview of syntax and conflict colors: an editor showing a sample snippet in the
 * language picked from a choice field. The pick is stored in preferences and restored on creation.
 * Each pick reloads the sample and restyles the editor. Conflict colors start from light defaults
 * and switch between light and dark through updateUndoRedo. Edits to the preview schedule a
 * delayed color refresh, and the panel disposes the font set on it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SyntaxColorPanel {
   private final ConflictColorSettings conflictSettings;
   final LineTextEditor editor;
   private final ChoiceField languageChoice;
   /**
    * A no-op until setCaretListener installs a CaretHighlightTracker.
    */
   Runnable caretRunnable;
   @Nullable
   private Font font;

   public SyntaxColorPanel(Preferences preferences, Composite parent) {
      this.caretRunnable = NoOpRunnable.NO_OP;
      this.conflictSettings = new ConflictColorSettings();
      this.conflictSettings.applyLightDefaults();
      // The supplier returns this panel's settings object, the same one updateUndoRedo later
      // modifies.
      ThemeAccess themeAccess = ThemeAccess.create((Supplier<ConflictColorSettings>) () -> this.conflictSettings);
      this.editor = new ColoringPanel(this, parent, new MergeTextKit(this, themeAccess), new DefaultEditorContext(), themeAccess, true, true, false);
      this.editor.setLineSpacing(2);
      this.languageChoice = new ColorItemLabeler(this, null, parent);
      List<Language> languages = SyntaxHighlighter.getLanguages();
      this.languageChoice.setItems(languages);
      this.languageChoice.addListener(event -> {
         // Stores the index, replaces the sample text, and only then sets the language style and
         // refreshes colors. updateColors loads the text with Language.None.
         int selectedIndex = this.languageChoice.getSelectedIndex();
         preferences.putInt("colorSettings.syntax", selectedIndex);
         Language selectedItem = languages.get(selectedIndex);
         this.updateColors(selectedItem);
         this.editor.setTextStyle(selectedItem);
         this.editor.updateColors();
      });
      int preferredIndex = preferences.getInt("colorSettings.syntax", -1);
      // A stored index outside 0..languages.size()-1, including the -1 default when nothing is
      // stored, falls back to Language.CPP.
      this.languageChoice.setSelectedItem(RangeUtils.isInRange(0L, preferredIndex, languages.size() - 1) ? languages.get(preferredIndex) : Language.CPP);
      ColorApplyAction invalidator = new ColorApplyAction(this, 500, true, this.editor);
      this.editor.addLinesListener((LinesChangedListener)change -> {
         // Full refreshes are skipped; only other line changes request a run of the invalidator.
         if (!change.isFullRefresh()) {
            invalidator.requestRun();
         }
      });
      this.editor.addLinesListener(new LineCountWatcher(this));
      this.editor.getTextWidget().addListener(12, event -> {
         // When the text widget fires event 12, the editor drops its font before the owned font is
         // disposed.
         this.editor.setFont(null);
         this.disposeFont();
      });
   }

   public GridBuilder buildLayout() {
      Composite parent = this.editor.getComposite().getParent();
      // Nested into the editor's grid on the same composite, so it installs no layout of its own.
      return LayoutBuilder.createVertical(parent)
         .add(LayoutBuilder2.centeredRow(parent).add(WidgetFactory.createTextLabel(LabelFactory.withColon(SettingsLabels.getPreviewLabel()), parent)).addSpace().add(this.languageChoice.getControl()).getLayout())
         .nextRow()
         .addFilling(this.editor.getComposite())
         .build();
   }

   public void updateUndoRedo(UndoEvent event) {
      if (event.isDark()) {
         this.conflictSettings.applyDarkDefaults();
      } else {
         this.conflictSettings.applyLightDefaults();
      }
   }

   public void setFont(@NotNull Font font) {
      // The editor switches to the new font before the old one is disposed, so it never holds a
      // disposed font; the panel then owns the new font.
      this.editor.setFont(font);
      this.disposeFont();
      this.font = font;
   }

   public ConflictColorSettings getHistory() {
      return this.conflictSettings;
   }

   public void refresh() {
      this.editor.updateColors();
   }

   public void setCaretListener(Consumer consumer) {
      CaretHighlightTracker runnable = new CaretHighlightTracker(this, consumer);
      this.caretRunnable = runnable;
      this.editor.addDecorator(runnable);
   }

   private void updateColors(Language mode) {
      // Each sample line is paired with a null flag entry, as setContent takes one flag per line.
      List<String> sampleLines = StringUtils.splitLines(SampleSnippets.getSample(mode), false);
      List<ChangeFlagNode> flags = new ArrayList<>(sampleLines.size());

      for (String ignored : sampleLines) {
         flags.add(null);
      }

      this.editor.setContent(sampleLines, false, flags, null, Language.None);
   }

   private void disposeFont() {
      if (this.font != null) {
         this.font.dispose();
         this.font = null;
      }
   }
}
