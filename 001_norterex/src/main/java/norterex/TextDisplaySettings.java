/*
 * Holds tab size, whitespace mode and a line-number flag, backed by a PrefsNode to which each
 * accepted change is written. The constructor seeds the fields, then loads stored values through
 * the setters, so out-of-range stored values are ignored. copyFrom and attach copy another
 * instance's values, and saveTo pushes the values onto a TextPane.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TextDisplaySettings implements Linkable {

  @NotNull
  public static TextDisplaySettings copyOf( @NotNull TextDisplaySettings settings ) {
    TextDisplaySettings result = new TextDisplaySettings();
    result.copyFrom( settings );
    return result;
  }

  private final BooleanPreference showLineNumbers;
  private final PrefsNode prefs;
  private int tabSize;
  private int whitespaces;

  public TextDisplaySettings() {
    this( SettingsSection.create() );
  }

  public TextDisplaySettings( @NotNull PrefsNode prefs ) {
    this.prefs = prefs;
    // The fields are seeded before the setters run because each setter skips a value equal to the
    // current one. For example, a stored tabSize of 4 is kept without a write, while 8 is stored
    // and written back.
    tabSize = 4;
    whitespaces = 2;
    setTabSize( prefs.getInt( "tabSize", tabSize ) );
    // When no whitespaces key exists, the boolean showWhitespaces key maps to mode 1 if true or 0
    // if false, and that key is then removed.
    setWhitespaces( prefs.getInt( "whitespaces", prefs.getBoolean( "showWhitespaces", false ) ? 1 : 0 ) );
    prefs.remove( "showWhitespaces" );
    showLineNumbers = new BooleanPreference( "showLineNumbers", true, prefs );
  }

  public void copyFrom( @NotNull TextDisplaySettings settings ) {
    setTabSize( settings.tabSize );
    setWhitespaces( settings.whitespaces );
    showLineNumbers.setValue( settings.isShowLineNumbers() );
  }

  public void saveTo( @NotNull TextPane textPane ) {
    textPane.setCaretOffset( tabSize );
    textPane.setWrapping( isShowLineNumbers() );
    textPane.setSelectionAnchor( whitespaces );
  }

  public int getTabSize() {
    return tabSize;
  }

  public void setTabSize( int tabSize ) {
    // Values outside 1 to 16, or equal to the current one, are ignored, so nothing is written.
    if( tabSize != this.tabSize && tabSize >= 1 && tabSize <= 16 ) {
      this.tabSize = tabSize;
      prefs.putInt( "tabSize", tabSize );
    }
  }

  public int getWhitespaces() {
    return whitespaces;
  }

  public void setWhitespaces( int whitespaces ) {
    // Only modes 0, 1 and 2 are accepted; any other value leaves the field and the node untouched.
    if( whitespaces != this.whitespaces && whitespaces >= 0 && whitespaces <= 2 ) {
      this.whitespaces = whitespaces;
      prefs.putInt( "whitespaces", whitespaces );
    }
  }

  public BooleanPreference getShowLineNumbers() {
    return showLineNumbers;
  }

  private boolean isShowLineNumbers() {
    return showLineNumbers.getValue();
  }

  public void setShowLineNumbers( boolean showLineNumbers ) {
    this.showLineNumbers.setValue( showLineNumbers );
  }

  @Override
  public void attach( @NotNull Linkable other ) {
    // Linking copies all values from the other instance, which must be an TextDisplaySettings or the
    // cast fails.
    copyFrom( ( TextDisplaySettings )other );
  }

}
