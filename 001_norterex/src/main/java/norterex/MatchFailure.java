/*
 * Named failure reasons with numeric codes, used as the reason in FailureInfo. Two constants are
 * predefined, with codes 0 and 1; the protected constructor lets subclasses and classes in this
 * package create more.
 */
package norterex;

public class MatchFailure {
  public static final MatchFailure BINARY_FILE = new MatchFailure("binaryFile", 0);
  public static final MatchFailure TOO_MANY_PERFECT_MATCHES =
      new MatchFailure("tooManyPerfectMatches", 1);
  private final String name;
  private final int code;

  protected MatchFailure(String name, int code) {
    this.name = name;
    this.code = code;
  }

  public String getName() {
    return this.name;
  }

  public int getCode() {
    return this.code;
  }
}
