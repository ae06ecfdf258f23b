/*
 * A glob segment for fixed text that must start exactly where the previous segment ended, compared
 * through the owner's matchAt.
 */
package norterex;

class LiteralSegment extends PatternSegment {
   final GlobPattern owner;

   protected LiteralSegment(GlobPattern owner, String text) {
      super(text);
      this.owner = owner;
   }

   @Override
   protected int matchEnd(String text, int endAt) {
      return this.owner.matchAt(this.text, text, endAt);
   }

   @Override
   public String toString() {
      return this.text;
   }
}
