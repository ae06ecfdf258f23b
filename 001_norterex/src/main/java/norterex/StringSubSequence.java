/*
 * Window onto a source sequence that starts at offset and has a fixed length; each read checks the
 * index against this length, then reads the source at offset plus index.
 */
package norterex;

class StringSubSequence implements StringSequence {
  final int length;
  final int offset;
  final StringSequence source;

  StringSubSequence(final int length_, final int offset_, final StringSequence source_) {
    this.length = length_;
    this.offset = offset_;
    this.source = source_;
  }

  @Override
  public String get(final int index) {
    // Only the window's own bounds are checked; e.g. offset 2 and length 4 accept indexes 0..3 and
    // read source indexes 2..5.
    if (index < 0 || index >= this.length)
      throw new BugException();
    final int sourceIndex = this.offset + index;
    return this.source.get(sourceIndex);
  }

  @Override
  public int size() {
    return this.length;
  }
}
