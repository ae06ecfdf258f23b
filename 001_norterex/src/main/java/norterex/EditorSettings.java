/*
 * Holds editor behaviour flags loaded from a PrefsNode and writes each change straight back to it.
 * The constructor reads every flag once with its default. Each setter updates the field and the
 * matching preference key together. Getters only read fields, so the node is never re-read after
 * construction. The search history is built from a new SettingsSection rather than from the node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class EditorSettings implements PostChangeBehaviorProvider, FontSettings, SearchSettingsHolder {
   @NotNull
   private final PrefsNode host;
   private boolean focusNextChange;
   private boolean smartHome;
   private boolean homeEndToLineNotDocument;
   private boolean cursorLeftRightLimitToLine;
   private boolean smartEnterAutoIndent;
   private boolean smartEnterDeleteWhitespace;
   private boolean smartEnterIgnoreEmptyLines;
   private boolean tabToSpaces;
   private final SearchHistoryModel changeNavigator;
   /**
    * Never read or written by preferences; only getHistoryLimit() touches it, so it stays at 10 unless
    * clamped.
    */
   private int tabSize = 10;

   public EditorSettings(PrefsNode host) {
      // Defaults are true for every flag except tabToSpaces and focusNextChange. Two keys differ
      // from their field names ("smartEnterIgnoreEmptyLinesForIndentation",
      // "focusNextChangeAfterTakingChange"), and each setter must write the exact key read here.
      this.host = host;
      this.smartHome = host.getBoolean("smartHome", true);
      this.homeEndToLineNotDocument = host.getBoolean("homeEndToLineNotDocument", true);
      this.cursorLeftRightLimitToLine = host.getBoolean("cursorLeftRightLimitToLine", true);
      this.smartEnterAutoIndent = host.getBoolean("smartEnterAutoIndent", true);
      this.smartEnterDeleteWhitespace = host.getBoolean("smartEnterDeleteWhitespace", true);
      this.smartEnterIgnoreEmptyLines = host.getBoolean("smartEnterIgnoreEmptyLinesForIndentation", true);
      this.tabToSpaces = host.getBoolean("tabToSpaces", false);
      this.focusNextChange = host.getBoolean("focusNextChangeAfterTakingChange", false);
      // Created once per settings object, so every caller of getSearchHistory shares one history.
      this.changeNavigator = new SearchHistoryModel(SettingsSection.create());
   }

   @Override
   public boolean isSmartHome() {
      return this.smartHome;
   }

   public void setSmartHome(boolean smartHome) {
      this.smartHome = smartHome;
      this.host.putBoolean("smartHome", smartHome);
   }

   @Override
   public boolean isHomeEndToLineNotDocument() {
      return this.homeEndToLineNotDocument;
   }

   @Override
   public boolean isCursorLeftRightLimited() {
      return this.cursorLeftRightLimitToLine;
   }

   public void setCursorLeftRightLimited(boolean limited) {
      this.cursorLeftRightLimitToLine = limited;
      this.host.putBoolean("cursorLeftRightLimitToLine", limited);
   }

   @Override
   public boolean isSmartEnterAutoIndent() {
      return this.smartEnterAutoIndent;
   }

   public void setSmartEnterAutoIndent(boolean autoIndent) {
      this.smartEnterAutoIndent = autoIndent;
      this.host.putBoolean("smartEnterAutoIndent", autoIndent);
   }

   @Override
   public boolean isSmartEnterDeleteWhitespace() {
      return this.smartEnterDeleteWhitespace;
   }

   public void setSmartEnterDeleteWhitespace(boolean deleteWhitespace) {
      this.smartEnterDeleteWhitespace = deleteWhitespace;
      this.host.putBoolean("smartEnterDeleteWhitespace", deleteWhitespace);
   }

   @Override
   public boolean isSmartEnterIgnoreEmptyLines() {
      return this.smartEnterIgnoreEmptyLines;
   }

   public void setSmartEnterIgnoreEmptyLines(boolean ignoreEmptyLines) {
      this.smartEnterIgnoreEmptyLines = ignoreEmptyLines;
      this.host.putBoolean("smartEnterIgnoreEmptyLinesForIndentation", ignoreEmptyLines);
   }

   @Override
   public boolean isTabToSpaces() {
      return this.tabToSpaces;
   }

   public void setTabToSpaces(boolean tabToSpaces) {
      this.tabToSpaces = tabToSpaces;
      this.host.putBoolean("tabToSpaces", tabToSpaces);
   }

   @Override
   public PostChangeBehavior getPostChangeBehavior() {
      // true maps to FOCUS_NEXT_CHANGE and false to NONE; no other behavior is produced.
      return this.focusNextChange ? PostChangeBehavior.FOCUS_NEXT_CHANGE : PostChangeBehavior.NONE;
   }

   @Override
   public SearchHistoryModel getSearchHistory() {
      return this.changeNavigator;
   }

   @Override
   public int getHistoryLimit() {
      // The clamped value is written back into the field with bounds 3 and 50. The starting 10
      // already lies between them, so 10 is returned.
      this.tabSize = RangeUtils.clamp(3, this.tabSize, 50);
      return this.tabSize;
   }

   /**
    * These settings hold no tab size of their own; the default tab size of the text settings
    * applies.
    */
   @Override
   public int getTabSize() {
      return 4;
   }

   public void setFocusNextChange(boolean focusNextChange) {
      // Uses the same key the constructor reads; any other key would store the value without it
      // being loaded next time.
      this.focusNextChange = focusNextChange;
      this.host.putBoolean("focusNextChangeAfterTakingChange", focusNextChange);
   }

   public void setHomeEndToLineNotDocument(boolean homeEndToLineNotDocument) {
      this.homeEndToLineNotDocument = homeEndToLineNotDocument;
      this.host.putBoolean("homeEndToLineNotDocument", homeEndToLineNotDocument);
   }

   /**
    * Returns the same instance as getSearchHistory().
    */
   public SearchHistoryModel getNavigator() {
      return this.changeNavigator;
   }
}
