/*
 * Holds an upper-cased text fragment, its position, and a flag fixed at construction from its
 * first character.
 */
package norterex;

final class UpperCaseToken {
	private final boolean validStart;
	private final String upperText;
	private final int index;

  public UpperCaseToken(String s, int index, boolean translatable) {
		Assertions.assertTrue(s.length() > 0);
		Assertions.assertTrue(index >= 0);

		// A leading digit is always a valid start. An uppercase A–Z, Ä, Ö or Ü counts only at
		// index 0 or when translatable, and any other character never does: "Save" at index 3, not
		// translatable, gives false.
		boolean validStart = false;
		char c = s.charAt(0);
		if (isDigit(c)) {
			validStart = true;
		} else {
			if (isUpperLetter(c)) {
				if (index == 0 || translatable) {
					validStart = true;
				}
			}
		}
		this.validStart = validStart;
		this.upperText = s.toUpperCase();
		this.index = index;
	}

	@Override
	public String toString() {
		return "\"" + upperText + "\", " + index;
	}

	public String getUpperText() {
		return upperText;
	}

	public int getIndex() {
		return index;
	}

  public boolean isValidStart() {
		return validStart;
	}

	private boolean isUpperLetter(char c) {
		if (c >= 'A' && c <= 'Z') {
			return true;
		}
		if (c == 'Ä' || c == 'Ö' || c == 'Ü') {
			return true;
		}
		return false;
	}

	private boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
}
