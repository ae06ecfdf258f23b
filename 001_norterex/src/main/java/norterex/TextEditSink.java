package norterex;

/**
 * Receives the edits of a text: a replacement of the whole text, or of a range by a text of another
 * length.
 */
interface TextEditSink
{
	/**
	 * Replaces the whole text at once; no range is given.
	 */
	void insertText(String text);

	/**
	 * The length characters at offset were replaced by newLength characters.
	 */
	void deleteRange(int offset, int length, int newLength);
}
