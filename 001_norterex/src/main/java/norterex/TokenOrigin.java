package norterex;

/**
 * Where a token of a TokenSequence comes from: its line a and its start column b.
 */
public class TokenOrigin {
  public final int a;

  public final int b;

  public TokenOrigin(final int a_, final int b_) {
    this.a = a_;
    this.b = b_;
  }
}
