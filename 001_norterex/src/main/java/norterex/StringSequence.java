/*
 * Indexed string source with factories for views over part of a sequence or over the sequence
 * reversed; both views read through to the original.
 */
package norterex;

public interface StringSequence {
  String get(final int index);
  
  int size();

  static StringSequence subSequence(final StringSequence sequence, final int start, final int end) {
    // end is inclusive: start 2 and end 5 give a length of 4 beginning at source index 2.
    final int length = end - start + 1;
    return new StringSubSequence(length, start, sequence);
  }

  static StringSequence reversed(final StringSequence sequence) {
    final int length = sequence.size();
    return (StringSequence)new ReversedSequence(sequence, length);
  }
}
