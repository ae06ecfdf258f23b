/*
 * Builds a three-tab settings page (font and colors, behavior, languages) from four panels that
 * all read one UndoEvent. createControl lays out the tabs, with the behavior tab holding two
 * panels; initialize hands each tab its own child MnemonicAssigner; and saveSettings runs the
 * panels in a fixed order.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ColorsAndFontsPage implements PageContent {
   private final StripeBehaviorPanel editorPanel;
   private final EditorSettingsPage syntaxPanel;
   private final ColorSettingsEditor fontsAndColorsPanel;
   private final FilePatternsController languagesPanel;
   private final String id;

   public ColorsAndFontsPage(@NotNull UndoEvent settings, @NotNull String id, boolean enabled, @NotNull Preferences preferences, @NotNull ShellScope shellScope) {
      this.id = id;
      this.fontsAndColorsPanel = new ColorSettingsEditor(settings, enabled, preferences, shellScope);
      // The editor and syntax panels share the same EditorSettings object from
      // settings.getActions().
      this.editorPanel = new StripeBehaviorPanel(settings.getActions());
      this.syntaxPanel = new EditorSettingsPage(settings.getActions());
      this.languagesPanel = new FilePatternsController(settings.getSyntaxHighlighting(), shellScope);
   }

   @Override
   public String getPageName() {
      return this.id;
   }

   @Override
   @NotNull
   public Control createControl(@NotNull Composite parent) {
      ControlBuilder builder = ControlBuilder.create(parent);
      // The order of the addPage calls sets the tab order.
      this.fontsAndColorsPanel.createControl(builder.addPage("Font and Colors"));
      this.createBehaviorTab(builder.addPage("Behavior"));
      this.languagesPanel.createControl(builder.addPage("Languages"));
      Control control = builder.getControl();
      return control;
   }

   @Override
   public void initialize(@NotNull MnemonicAssigner assigner) {
      // Child assigners are added in the same order as the pages in createControl, and both
      // behavior panels share the one made for their tab.
      this.fontsAndColorsPanel.applyTheme(assigner.addChild());
      MnemonicAssigner behaviorAssigner = assigner.addChild();
      this.editorPanel.setListener(behaviorAssigner);
      this.syntaxPanel.assignMnemonics(behaviorAssigner);
      this.languagesPanel.setPanel(assigner.addChild());
   }

   /**
    * Panels are handled in order. A FormValidationException from one stops the later ones from
    * running.
    */
   public void saveSettings() throws FormValidationException {
      this.fontsAndColorsPanel.reload();
      this.editorPanel.refresh();
      this.syntaxPanel.saveSettings();
      this.languagesPanel.save();
   }

   private void createBehaviorTab(Composite parent) {
      Composite panel = WidgetFactory.createPanel(parent);
      LayoutBuilder layout = LayoutBuilder.create(panel);
      layout.addControl(this.syntaxPanel.createControl(panel));
      // Ends the row so the editor panel sits below the syntax panel.
      layout.endRow();
      layout.addControl(this.editorPanel.createControl(panel));
   }
}
