package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Editable storage of a text's characters.
 */
public interface TextStorage
{
	int getLength();

	@NotNull
	String substring(int offset, int length);

	void replaceRange(int offset, int length, @NotNull String text);

	void setText(@NotNull String text);
}
