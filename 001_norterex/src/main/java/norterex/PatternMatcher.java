/*
 * Tests one byte against position pos of a pattern spanning length() bytes.
 */
package norterex;

public interface PatternMatcher {
	boolean matchesAt(int pos, byte b);

	int length();
}
