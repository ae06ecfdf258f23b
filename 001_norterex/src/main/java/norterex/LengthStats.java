/*
 * Keeps a running count and sum of added lengths; adding 3 and 5 gives count 2, total 8 and
 * average 4.0.
 */
package norterex;

class LengthStats {
  int count;
  
  int total;

  private int maxLength = Integer.MIN_VALUE;

  protected void add(final int length) {
    this.count++;
    this.total += length;
    this.maxLength = Math.max(this.maxLength, length);
  }

  /**
   * Returning the caller's fallback for an empty instance avoids dividing by zero.
   */
  protected double average(final int emptyValue) {
    if (this.count == 0)
      return emptyValue;
    return this.total / (double)this.count;
  }
}
