/*
 * Elides text by keeping equal halves from both ends around the ellipsis. Below 5 kept characters
 * it keeps only the start, as end elision does.
 */
package norterex;

class MiddleElider extends TextElider {

	@Override
	protected String elideAt(String text, int length, int offset) {
		if (length < 5) {
			text = text.substring(0, length) + UiStrings.ellipsis;
		}
		else {
			int halfLength = length / 2;
			text = text.substring(0, halfLength) + UiStrings.ellipsis + text.substring(text.length() - halfLength);
		}

		return text;
	}

}
