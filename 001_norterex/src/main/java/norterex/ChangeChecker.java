/*
 * Single query, hasLocalChanges, handed through the checkout operations to performCheckout.
 */
package norterex;

public interface ChangeChecker {

    boolean hasLocalChanges();
}
