package norterex;

import java.util.List;

/**
 * A spell check of plain text.
 */
public interface SpellCheckApi {

	/**
	 * @return the checker behind this spell check
	 */
	SpellChecker asChecker();

	/**
	 * @return the misspelled words of the text as {@link Misspelling}s, in text order
	 */
	List checkText(String text);

}
