/*
 * Read-only view of a source sequence back to front, with a length fixed at construction; with
 * length 4, index 0 reads source index 3 and index 3 reads source index 0.
 */
package norterex;

class ReversedSequence implements StringSequence {
  final StringSequence source;

  final int length;

  ReversedSequence(final StringSequence source_, final int length_) {
    this.source = source_;
    this.length = length_;
  }

  @Override
  public String get(final int index) {
    return this.source.get(this.length - index - 1);
  }

  @Override
  public int size() {
    return this.length;
  }
}
