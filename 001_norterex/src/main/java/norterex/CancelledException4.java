/*
 * Checked exception that signals cancellation. throwIfRaised turns a raised Flag into this
 * exception and does nothing for a null flag.
 */
package norterex;

public class CancelledException4 extends Exception {
  public static void throwIfRaised(Flag flag) throws CancelledException4 {
    if (flag != null && flag.isRaised()) {
      throw new CancelledException4();
    }
  }

  public CancelledException4() {
  }

  public CancelledException4(Throwable cause) {
    super(cause);
  }
}
