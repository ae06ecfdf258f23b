/*
 * Elides text by keeping its first length characters and appending the ellipsis.
 */
package norterex;

class EndElider extends TextElider {

	@Override
	protected String elideAt(String text, int length, int offset) {
		return text.substring(0, length) + UiStrings.ellipsis;
	}

}
