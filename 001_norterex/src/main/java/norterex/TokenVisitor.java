/*
 * Callback for WordSegments.forEachToken, which stops once token returns false.
 */
package norterex;

public interface TokenVisitor {
    boolean token(String text, int token, int start, int end);
}
