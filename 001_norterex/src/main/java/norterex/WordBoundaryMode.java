/*
 * Finds word boundaries within one line. Each scan sorts characters through classifyChar into
 * word, blank and other and stops where the class changes by the mode's rule; scans that can fail
 * return -1. boundaryBefore shares one rule between Windows and Gtk, and startOffset and endOffset
 * fall back to the line length and 0.
 */
package norterex;

public enum WordBoundaryMode {
	Windows,
	Gtk,
	Mac,
	BeginEnd;

	/**
	 * Returns the start of the word run ending at start, or start itself when the character before
	 * it is not a word character, and -1 only when start is 0 or less; in "foo bar" start 7 gives
	 * 4.
	 */
	public static int findWordStart(String line, int start) {
		boolean seenWordChars = false;

		while (--start >= 0) {
			if (charClassAt(line, start) != 'w') {
				return start + 1;
			}
			seenWordChars = true;
		}

		return seenWordChars ? 0 : -1;
	}

	/**
	 * Returns start unchanged when it is not on a word character.
	 */
	public static int skipWordChars(String line, int start) {
		while (start < line.length() && charClassAt(line, start) == 'w') {
			++start;
		}

		return start;
	}

	public int boundaryBefore(String line, int start) {
		if (this == BeginEnd) {
			return beginEndBoundaryBefore(line, start);
		} else {
			return this == Mac ? macBoundaryBefore(line, start) : windowsBoundaryBefore(line, start);
		}
	}

	public int boundaryAfter(String line, int start) {
		if (this == Windows) {
			return windowsBoundaryAfter(line, start);
		} else if (this == Gtk) {
			return gtkBoundaryAfter(line, start);
		} else {
			return this == Mac ? macBoundaryAfter(line, start) : beginEndBoundaryAfter(line, start);
		}
	}

	public int startOffset(String line) {
		if (this == Gtk) {
			return gtkStartOffset(line);
		} else {
			return this == Mac ? macStartOffset(line) : line.length();
		}
	}

	public int endOffset(String line) {
		if (this == Gtk) {
			return gtkEndOffset(line);
		} else {
			return this == Mac ? macEndOffset(line) : 0;
		}
	}

	/**
	 * Start of the last non-blank run after skipping trailing blanks: "foo bar  " gives 4, while
	 * an empty or all-blank line gives -1.
	 */
	private static int gtkStartOffset(String line) {
		char prevClass = 0;
		int pos = line.length();
		while (--pos >= 0) {
			char ch = charClassAt(line, pos);
			if (prevClass != 0 && ch != prevClass && prevClass != ' ') {
				return pos + 1;
			}
			prevClass = ch;
		}
		return prevClass == 0 || prevClass == ' ' ? -1 : 0;
	}

	/**
	 * Start of the last word run, skipping whatever follows it; -1 if the line has no word
	 * character.
	 */
	private static int macStartOffset(String line) {
		char prevClass = 0;
		int pos = line.length();
		while (--pos >= 0) {
			char ch = charClassAt(line, pos);
			if (ch != prevClass && prevClass == 'w') {
				return pos + 1;
			}
			prevClass = ch;
		}
		return prevClass == 'w' ? 0 : -1;
	}

	/**
	 * Mirrors gtkStartOffset: the end of the first non-blank run after any leading blanks.
	 */
	private static int gtkEndOffset(String line) {
		char prevClass = 0;
		int pos = 0;

		while (pos != line.length()) {
			char ch = charClassAt(line, pos);
			if (prevClass != 0 && ch != prevClass && prevClass != ' ') {
				return pos;
			}

			prevClass = ch;
			++pos;
		}

		return prevClass == 0 || prevClass == ' ' ? -1 : pos;
	}

	/**
	 * End of the first word run; -1 if there is none.
	 */
	private static int macEndOffset(String line) {
		char prevClass = 0;
		int pos = 0;

		while (pos < line.length()) {
			char ch = charClassAt(line, pos);
			if (ch != prevClass && prevClass == 'w') {
				return pos;
			}
			prevClass = ch;
			++pos;
		}
		return prevClass == 'w' ? pos : -1;
	}

	/**
	 * Skips blanks before startIndex, then returns the start of the run they follow; in "foo  bar"
	 * startIndex 5 gives 0 and 8 gives 5.
	 */
	private static int windowsBoundaryBefore(String line, int startIndex) {
		char startClass = 0;

		while (--startIndex >= 0) {
			char ch = charClassAt(line, startIndex);
			if (startClass == 0) {
				if (ch != ' ') {
					startClass = ch;
				}
			} else if (ch != startClass) {
				return startIndex + 1;
			}
		}

		return startClass == 0 ? -1 : 0;
	}

	/**
	 * Start of the nearest word run before startIndex, skipping other characters.
	 */
	private static int macBoundaryBefore(String line, int startIndex) {
		char startClass = 0;

		while (--startIndex >= 0) {
			char ch = charClassAt(line, startIndex);
			if (ch != startClass && startClass == 'w') {
				return startIndex + 1;
			}

			startClass = ch;
		}

		return startClass == 'w' ? 0 : -1;
	}

	/**
	 * previous holds only the class of the character just before startIndex, so in "ab cd"
	 * startIndex 5 gives 3 and startIndex 3 gives 2.
	 */
	private static int beginEndBoundaryBefore(String line, int startIndex) {
		char previous = 0;

		while (--startIndex >= 0) {
			char ch = charClassAt(line, startIndex);
			if (previous == 0) {
				previous = ch;
			} else if (ch != previous && (ch == 'w' || previous == 'w')) {
				return startIndex + 1;
			}
		}

		return previous != 0 && previous != ' ' ? 0 : -1;
	}

	/**
	 * Start of the next non-blank run, skipping blanks; "foo  bar" from 0 gives 5, and reaching
	 * the end gives -1, not the length.
	 */
	private static int windowsBoundaryAfter(String line, int startIndex) {
		char current = 0;

		while (startIndex < line.length()) {
			char ch = charClassAt(line, startIndex);
			if (current != 0 && ch != current && ch != ' ') {
				return startIndex;
			}
			current = ch;
			++startIndex;
		}
		return -1;
	}

	/**
	 * End of the next non-blank run after any leading blanks; from 3 in "foo  bar" it runs to the
	 * end and gives 8.
	 */
	private static int gtkBoundaryAfter(String line, int startIndex) {
		char current = 0;

		while (startIndex < line.length()) {
			char ch = charClassAt(line, startIndex);
			if (current != 0 && ch != current && current != ' ') {
				return startIndex;
			}
			current = ch;
			++startIndex;
		}

		return current == 0 || current == ' ' ? -1 : startIndex;
	}

	/**
	 * End of the next word run, or the length when the line ends inside one; otherwise -1.
	 */
	private static int macBoundaryAfter(String line, int startIndex) {
		char current = 0;

		while (startIndex < line.length()) {
			char ch = charClassAt(line, startIndex);
			if (ch != current && current == 'w') {
				return startIndex;
			}
			current = ch;
			++startIndex;
		}
		return current == 'w' ? startIndex : -1;
	}

	/**
	 * Next place where a word starts or ends: in "ab cd", 0 gives 2 and 2 gives 3.
	 */
	private static int beginEndBoundaryAfter(String line, int startIndex) {
		char current = 0;

		while (startIndex < line.length()) {
			char ch = charClassAt(line, startIndex);
			if (current != 0 && ch != current && (ch == 'w' || current == 'w')) {
				return startIndex;
			}
			current = ch;
			++startIndex;
		}
		return current == 0 || current == ' ' ? -1 : startIndex;
	}

	private static char charClassAt(String line, int position) {
		return classifyChar(line.charAt(position));
	}

	// 'w' for word characters, ' ' for whitespace, '.' for anything else
	private static char classifyChar(char ch) {
		if (ch != ' ' && ch != '\t') {
			if (ch >= '0' && ch <= '9') {
				return 'w';
			} else if (ch >= 'a' && ch <= 'z') {
				return 'w';
			} else if (ch >= 'A' && ch <= 'Z') {
				return 'w';
			} else if (ch == '_') {
				return 'w';
			} else {
				// Every char from 128 up counts as a word character.
				return ch >= 128 ? 'w' : '.';
			}
		} else {
			return ' ';
		}
	}
}
