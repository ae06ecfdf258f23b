/*
 * Converts an object to the text shown for it through a single toString method.
 */
package norterex;

public interface DisplayTextFormatter {

    String toString(Object obj);
}
