/*
 * A piece of text that reports its length and emptiness and appends itself to a buffer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface TextSegment
{
	boolean isEmpty();
	int length();

	void appendTo(@NotNull StringBuilder buffer);
}
