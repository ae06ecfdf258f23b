/*
 * Read access to text by length and character range.
 */
package norterex;

public interface TextAccess {

    int length();

    String substring(int start, int end);
}
