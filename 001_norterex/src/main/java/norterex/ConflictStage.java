/*
 * Fixed set of four conflict stages numbered as git index stages 0 to 3, each with a one-bit mask
 * (1, 2, 4, 8) and a label; the private constructor keeps these the only instances, so identity
 * comparison works.
 */
package norterex;

public class ConflictStage {
  public static final ConflictStage FULLY_MERGED = new ConflictStage(0, 1, "fully merged");
  public static final ConflictStage BASE = new ConflictStage(1, 2, "base");
  public static final ConflictStage OURS = new ConflictStage(2, 4, "ours");
  public static final ConflictStage THEIRS = new ConflictStage(3, 8, "theirs");

  // @formatter:off

  public static ConflictStage fromNumber(int stageNumber) throws GitException {
    if (FULLY_MERGED.number == stageNumber) return FULLY_MERGED;
    if (BASE.number == stageNumber) return BASE;
    if (OURS.number == stageNumber) return OURS;
    if (THEIRS.number == stageNumber) return THEIRS;
    // Any number outside 0 to 3, such as 4 or -1, is rejected as an invalid stage.
    throw new GitException("Invalid file stage " + stageNumber);
  }

  // @formatter:on

  private final int number;
  private final int bitMask;
  private final String label;

  private ConflictStage(int number, int bitMask, String label) {
    this.number = number;
    this.bitMask = bitMask;
    this.label = label;
  }

  @Override
  public String toString() {
    // Produces text such as "[Stage ours: 2]".
    var b = new StringBuilder();
    b.append("[Stage ");
    b.append(label);
    b.append(": ");
    b.append(number);
    b.append("]");
    return b.toString();
  }

  public int getNumber() {
    return number;
  }

  public String getLabel() {
    return label;
  }
}
