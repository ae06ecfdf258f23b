/*
 * Holds the editor's colors in two groups, each loaded from a PrefsNode in the constructor and
 * written back by the setters. The first group is a fixed set of ColorPreference entries for text,
 * gutter, whitespace, background and separator colors, each under its own key. The second is a
 * per-StyleKind map of syntax colors stored under "color-" plus the style name. applyDarkDefaults
 * and applyLightDefaults fill in theme values: the ColorPreference entries get new defaults, while
 * style colors are set only where the map has no entry yet.
 */
package norterex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores editor colors, persisted in a preferences node.
 */
public abstract class EditorColors {

  /**
   * Syntax colors per style. A missing entry means no color is set, so getColor falls back to
   * Colors.BLACK and the default-filling helpers below treat the style as free to receive a theme
   * color.
   */
  private final Map<StyleKind,Color> colorOverrides = new HashMap<>();
  /**
   * Node that the ColorPreference entries and the style colors persist to; setHighlightCurrentLine
   * and setColor check it for null before writing.
   */
  private final PrefsNode settings;
  private final ColorPreference textForeground;
  private final ColorPreference gutterForeground;
  private final ColorPreference whitespaceForeground;
  private final ColorPreference trailingWhitespaceForeground;
  private final ColorPreference editableBackground;
  private final ColorPreference readOnlyBackground;
  private final ColorPreference gutterBackground;
  private final ColorPreference currentLineBackground;
  private final ColorPreference commentBackground;
  private final ColorPreference compactSeparatorBackground;
  private final ColorPreference compactSeparatorForeground;
  /**
   * Plain field rather than a preference object: loaded once in the constructor and written
   * through on each set.
   */
  private boolean highlightCurrentLine;

  protected EditorColors( PrefsNode settings ) {
    this.settings = settings;
    textForeground = new ColorPreference( settings, "foregroundText" );
    gutterForeground = new ColorPreference( settings, "foregroundGutter" );
    whitespaceForeground = new ColorPreference( settings, "foregroundWhitespace" );
    trailingWhitespaceForeground = new ColorPreference( settings, "foregroundTrailingWhitespace" );
    editableBackground = new ColorPreference( settings, "backgroundEditable" );
    readOnlyBackground = new ColorPreference( settings, "backgroundReadOnly" );
    gutterBackground = new ColorPreference( settings, "backgroundGutter" );
    commentBackground = new ColorPreference( settings, "backgroundComment" );
    currentLineBackground = new ColorPreference( settings, "backgroundCurrentLine" );
    compactSeparatorBackground = new ColorPreference( settings, "backgroundCompactSeparator" );
    compactSeparatorForeground = new ColorPreference( settings, "foregroundCompactSeparator" );
    // Off when the node holds no stored flag.
    highlightCurrentLine = settings.getBoolean( "highlightCurrentLine", false );
    // These three keys are removed from the node each time an instance is built, before the style
    // loop reads any colors.
    settings.remove( "color-declaration" );
    settings.remove( "color-source" );
    settings.remove( "color-no-code" );
    // Reads each style's color from its "color-<name>" key, passing the current map entry as the
    // fallback. Only non-null results are stored, so a style for which Colors.getColor yields null
    // stays absent and can later take a theme default.
    for( StyleKind style : (List<StyleKind>) StyleKind.ALL ) {
      Color color = Colors.getColor( settings, "color-" + style.getName(), colorOverrides.get( style ) );
      if( color != null ) {
        colorOverrides.put( style, color );
      }
    }
  }

  /**
   * Each getter and setter pair below delegates to its ColorPreference, which handles persistence
   * under the key given in the constructor.
   */
  @NotNull
  public Color getTextForeground() {
    return textForeground.getColor();
  }

  public void setTextForeground( Color color ) {
    textForeground.setColor( color );
  }

  @NotNull
  public Color getGutterForeground() {
    return gutterForeground.getColor();
  }

  public void setGutterForeground( Color color ) {
    gutterForeground.setColor( color );
  }

  @NotNull
  public Color getWhitespaceForeground() {
    return whitespaceForeground.getColor();
  }

  public void setWhitespaceForeground( Color color ) {
    whitespaceForeground.setColor( color );
  }

  @NotNull
  public Color getTrailingWhitespaceForeground() {
    return trailingWhitespaceForeground.getColor();
  }

  public void setTrailingWhitespaceForeground( Color color ) {
    trailingWhitespaceForeground.setColor( color );
  }

  @NotNull
  public Color getEditableBackground() {
    return editableBackground.getColor();
  }

  public void setEditableBackground( Color color ) {
    editableBackground.setColor( color );
  }

  @NotNull
  public Color getReadOnlyBackground() {
    return readOnlyBackground.getColor();
  }

  public void setReadOnlyBackground(Color color) {
    readOnlyBackground.setColor(color);
  }

  @NotNull
  public Color getGutterBackground() {
    return gutterBackground.getColor();
  }

  public void setGutterBackground( Color color ) {
    gutterBackground.setColor( color );
  }

  @NotNull
  public Color getCommentBackground() {
    return commentBackground.getColor();
  }

  public void setCommentBackground( Color color ) {
    commentBackground.setColor( color );
  }

  @NotNull
  public Color getCurrentLineBackground() {
    return currentLineBackground.getColor();
  }

  public void setCurrentLineBackground( @NotNull Color color ) {
    currentLineBackground.setColor( color );
  }

  @NotNull
  public Color getCompactSeparatorBackground() {
    return compactSeparatorBackground.getColor();
  }

  public void setCompactSeparatorBackground( @NotNull Color color ) {
    compactSeparatorBackground.setColor( color );
  }

  @NotNull
  public Color getCompactSeparatorForeground() {
    return compactSeparatorForeground.getColor();
  }

  public void setCompactSeparatorForeground( @NotNull Color color ) {
    compactSeparatorForeground.setColor( color );
  }

  public boolean isHighlightCurrentLine() {
    return highlightCurrentLine;
  }

  /**
   * Updates the field at once and writes it to the node when one is present.
   */
  public void setHighlightCurrentLine( boolean highlightCurrentLine ) {
    this.highlightCurrentLine = highlightCurrentLine;
    if( settings != null ) {
      settings.putBoolean( "highlightCurrentLine", highlightCurrentLine );
    }
  }

  /**
   * Never returns null: a style with no map entry gets Colors.BLACK until setColor or a theme
   * default fills it.
   */
  @NotNull
  public Color getColor( StyleKind style ) {
    Color color = colorOverrides.get( style );
    return color != null ? color : Colors.BLACK;
  }

  /**
   * Updates the map and persists the color under "color-" plus the style name, the same key the
   * constructor reads. Once set, the style has an entry, so setDefaultColor and setSchemeColor
   * leave it alone.
   */
  public void setColor( StyleKind style, Color color ) {
    colorOverrides.put( style, color );
    if( settings != null ) {
      Colors.putColor( settings, "color-" + style.getName(), color );
    }
  }

  /**
   * Dark theme: the ColorPreference entries get new defaults, and style colors are filled only for
   * styles without an entry. IDENTIFIER is the one exception and is also replaced when it equals
   * Colors.BLACK. For example, an IDENTIFIER stored as black becomes Colors.gray(0xc0), while a
   * stored KEYWORD color is kept.
   */
  public void applyDarkDefaults() {
    applyColor( textForeground, Colors.gray( 0xc0 ) );
    applyColor( gutterForeground, Colors.gray( 0xc0 ) );
    applyColor( whitespaceForeground, Colors.gray( 0x80 ) );
    applyColor( trailingWhitespaceForeground, new Color( 0xc0, 0xa0, 0xc0 ) );
    applyColor( editableBackground, new Color( 0x30, 0x2f, 0x2b ) );
    applyColor( readOnlyBackground, new Color( 0x30, 0x2f, 0x2b ) );
    applyColor( gutterBackground, new Color( 0x49, 0x46, 0x3f ) );
    applyColor( currentLineBackground, new Color( 0x73, 0x73, 0x59 ) );
    applyColor( commentBackground, new Color( 0x6f, 0x63, 0x57 ) );
    applyColor( compactSeparatorBackground, Colors.gray( 0x3c ) );
    applyColor( compactSeparatorForeground, Colors.gray( 0x78 ) );
    setDefaultColor( StyleKind.COMMENT, Colors.gray( 0x8a ) );
    setDefaultColor( StyleKind.KEYWORD, new Color( 0xa3, 0xc7, 0xa3 ) );
    setDefaultColor( StyleKind.STRING, new Color( 0xd5, 0xaa, 0xd5 ) );
    // Colors.BLACK is also what getColor returns for an absent entry, so an IDENTIFIER stored as
    // exactly that value is overwritten too; any other stored color is kept.
    setColorIfUnchanged( StyleKind.IDENTIFIER, Colors.gray( 0xc0 ), Colors.BLACK );
    setDefaultColor( StyleKind.LITERAL, new Color( 0xaa, 0xaa, 0xd5 ) );
    setDefaultColor( StyleKind.PUNCTUATION, new Color( 0xf0, 0xc0, 0xc0 ) );
    setDefaultColor( StyleKind.INVALID, new Color( 0xff, 0x7f, 0x7f ) );
    setDefaultColor( StyleKind.TYPE, new Color( 0xaf, 0xaf, 0xcf ) );
    setDefaultColor( StyleKind.ANNOTATION, new Color( 0xc7, 0xc7, 0x8d ) );
    setDefaultColor( StyleKind.ESCAPE, new Color( 0x8d, 0xc7, 0xc7 ) );
    setDefaultColor( StyleKind.INTERPOLATION, new Color( 0x8c, 0x8c, 0xff ) );
    setDefaultColor( StyleKind.PRAGMA, new Color( 0xd3, 0xbe, 0xa9 ) );
    setDefaultColor( StyleKind.PARAMETER, new Color( 0x80, 0xcc, 0xff ) );
    setDefaultColor( StyleKind.VARIABLE, new Color( 0xaa, 0xaa, 0xff ) );
    setDefaultColor( StyleKind.TAG, new Color( 0x9c, 0xc7, 0x8d ) );
    setDefaultColor( StyleKind.ATTRIB_NAME, new Color( 0x8d, 0xc7, 0xc7 ) );
    setDefaultColor( StyleKind.ATTRIB_VALUE, new Color( 0xbf, 0x9f, 0xdf ) );
    setDefaultColor( StyleKind.PLAIN_TEXT, Colors.gray( 0xbf ) );
    setDefaultColor( StyleKind.TITLE, new Color( 0x6a, 0xc0, 0xff ) );
    setDefaultColor( StyleKind.STYLED, new Color( 0xff, 0xff, 0xe0 ) );
    setDefaultColor( StyleKind.CODE, new Color( 0xa0, 0xe0, 0xe0 ) );
    setDefaultColor( StyleKind.LIST, new Color( 0xff, 0x80, 0xc0 ) );
    setDefaultColor( StyleKind.LINK, new Color( 0xc0, 0xf0, 0xc0 ) );
    setDefaultColor( StyleKind.SPECIAL, new Color( 0xaa, 0xaa, 0xff ) );
  }

  /**
   * Light theme: sets the ColorPreference defaults, then fills style colors through applyScheme
   * with no scheme, so each missing style gets the listed color unchanged. Unlike the dark
   * variant, a stored IDENTIFIER color is never replaced here.
   */
  public void applyLightDefaults() {
    applyColor( textForeground, Colors.BLACK );
    applyColor( gutterForeground, Colors.gray( 150 ) );
    applyColor( whitespaceForeground, Colors.gray( 192 ) );
    applyColor( trailingWhitespaceForeground, new Color( 192, 160, 192 ) );
    applyColor( editableBackground, Colors.gray( 255 ) );
    applyColor( readOnlyBackground, Colors.gray( 246 ) );
    applyColor( gutterBackground, new Color( 248, 248, 245 ) );
    applyColor( currentLineBackground, new Color( 246, 246, 172 ) );
    applyColor( commentBackground, new Color( 246, 235, 227 ) );
    applyColor( compactSeparatorBackground, Colors.gray( 230 ) );
    applyColor( compactSeparatorForeground, Colors.gray( 160 ) );
    applyScheme( null );
  }

  /**
   * Calls setDefaultColor rather than setColor, so the theme methods only change the preference's
   * default. The method is final so subclasses can use it without changing it.
   */
  protected final void applyColor( @NotNull ColorPreference preference, @NotNull Color color ) {
    preference.setDefaultColor( color );
  }


  /**
   * Assigns each style's light color only where no entry exists. A non-null scheme may adjust each
   * color through its getColor before it is stored; the only caller here passes null.
   */
  private void applyScheme( @Nullable FilePatternModel scheme ) {
    setSchemeColor( StyleKind.COMMENT, Colors.GRAY, scheme );
    setSchemeColor( StyleKind.KEYWORD, Colors.DARK_GREEN, scheme );
    setSchemeColor( StyleKind.STRING, new Color( 192, 0, 192 ), scheme );
    setSchemeColor( StyleKind.IDENTIFIER, Colors.gray( 48 ), scheme );
    setSchemeColor( StyleKind.LITERAL, Colors.BLUE, scheme );
    setSchemeColor( StyleKind.PUNCTUATION, new Color( 225, 40, 40 ), scheme );
    setSchemeColor( StyleKind.INVALID, new Color( 255, 63, 63 ), scheme );
    setSchemeColor( StyleKind.TYPE, new Color( 64, 128, 128 ), scheme );
    setSchemeColor( StyleKind.ANNOTATION, new Color( 176, 116, 0 ), scheme );
    setSchemeColor( StyleKind.ESCAPE, new Color( 0, 70, 128 ), scheme );
    setSchemeColor( StyleKind.INTERPOLATION, Colors.NAVY, scheme );
    setSchemeColor( StyleKind.PRAGMA, new Color( 130, 110, 0 ), scheme );
    setSchemeColor( StyleKind.PARAMETER, new Color( 0, 100, 128 ), scheme );
    setSchemeColor( StyleKind.VARIABLE, new Color( 72, 0, 255 ), scheme );
    setSchemeColor( StyleKind.TAG, Colors.NAVY, scheme );
    setSchemeColor( StyleKind.ATTRIB_NAME, Colors.BLUE, scheme );
    setSchemeColor( StyleKind.ATTRIB_VALUE, Colors.DARK_GREEN, scheme );
    setSchemeColor( StyleKind.PLAIN_TEXT, Colors.gray( 32 ), scheme );
    setSchemeColor( StyleKind.TITLE, new Color( 0, 128, 255 ), scheme );
    setSchemeColor( StyleKind.STYLED, new Color( 192, 0, 192 ), scheme );
    setSchemeColor( StyleKind.CODE, Colors.TEAL, scheme );
    setSchemeColor( StyleKind.LIST, new Color( 255, 0, 110 ), scheme );
    setSchemeColor( StyleKind.LINK, new Color( 0, 128, 70 ), scheme );
    setSchemeColor( StyleKind.SPECIAL, new Color( 224, 112, 0 ), scheme );
  }

  /**
   * Fills a style only when the map has no entry. The write goes through setColor, so the default
   * is persisted and from then on counts as an existing entry. After one theme has filled a style,
   * applying the other theme therefore leaves that style unchanged.
   */
  private void setDefaultColor( StyleKind style, Color color ) {
    if( colorOverrides.get( style ) == null ) {
      setColor( style, color );
    }
  }

  /**
   * Replaces the color when the entry is absent or equals defaultColor. For example, with
   * defaultColor Colors.BLACK, a black entry is replaced and any other entry is kept.
   */
  private void setColorIfUnchanged( StyleKind style, Color color, Color defaultColor ) {
    Color currentColor = colorOverrides.get( style );
    if( currentColor == null || defaultColor.equals( currentColor ) ) {
      setColor( style, color );
    }
  }

  /**
   * Uses the same absence check as setDefaultColor; with a null scheme the given color is stored
   * as is.
   */
  private void setSchemeColor( StyleKind style, Color color, @Nullable FilePatternModel scheme ) {
    if( colorOverrides.get( style ) == null ) {
      Color modifiedColor = scheme != null ? scheme.getColor( style, color ) : color;
      setColor( style, modifiedColor );
    }
  }

}
