/*
 * Implements DiffIgnoreOptions by answering false to every query, whatever mode string is passed;
 * it backs DiffIgnoreOptions.NONE.
 */
package norterex;

class NoDiffIgnoreOptions implements DiffIgnoreOptions {
  @Override
  public boolean isOnlyIgnoreCase(String onlyIgnoreCaseMode) {
    return false;
  }

  @Override
  public boolean isIgnoreWhitespace(String whitespaceMode) {
    return false;
  }

  @Override
  public boolean isIgnoreWhitespaceChanges(String whitespaceMode) {
    return false;
  }
}
