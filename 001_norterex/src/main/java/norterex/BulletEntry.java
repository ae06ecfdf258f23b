/*
 * Pairs a text line number with a bullet choice that is applied to that line later.
 */
package norterex;

/*default*/ class BulletEntry {
  final int line;
  final Boolean bulleted;

  protected BulletEntry(int line, Boolean bulleted) {
    super();
    this.line = line;
    this.bulleted = bulleted;
  }
}
