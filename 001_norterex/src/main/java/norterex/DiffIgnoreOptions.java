/*
 * Tells whether a mode string turns on case or whitespace ignoring; NONE answers false throughout.
 */
package norterex;

public interface DiffIgnoreOptions {
  boolean isOnlyIgnoreCase(String onlyIgnoreCaseMode);
  boolean isIgnoreWhitespace(String whitespaceMode);
  boolean isIgnoreWhitespaceChanges(String whitespaceMode);
  DiffIgnoreOptions NONE = new NoDiffIgnoreOptions();
}
