/*
 * Supplies the garbage-collector action label, either plain or passed through UiStrings.ellipsize.
 */
package norterex;

public final class GarbageCollectorLabels {

  public static String getLabelWithEllipsis() {
    return UiStrings.ellipsize(getValueSynchronized());
  }

  public static String getValueSynchronized() {
    return "Run Garbage Collector";
  }

}
