/*
 * Offers two Unicode normalizations that both pass null through: full NFC composition, and NFD
 * decomposition that leaves certain character ranges untouched.
 */
package norterex;

import java.text.Normalizer;

import org.jetbrains.annotations.Nullable;

public class TextNormalizer {

	public static String normalizeNfc(@Nullable String text) {
		if (text == null) return null;
		return Normalizer.normalize(text, Normalizer.Form.NFC);
	}

	public static String decomposeExceptIdeographs(@Nullable String text) {
		if (text == null) return null;
		StringBuilder result = new StringBuilder();
		int pos = 0;
		for (int sep = 0; sep < text.length(); ++sep) {
			char ch = text.charAt(sep);
			// Characters in U+2000–U+2FFF and U+F900–U+FAFF are copied as they are, because NFD
			// would replace CJK compatibility ideographs that have canonical decompositions with
			// unified ideographs.
			boolean special =
				ch >= '\u2000' && ch <= '\u2FFF' // symbols, shapes, ...
			|| ch >= '\uF900' && ch <= '\uFAFF' // CJK Compatibility Ideographs
			|| ch >= 0x2F800 && ch <= 0x2FAFF; // CJK Compatibility Ideographs Supplement
			if (special) {
				// Each run of ordinary characters is decomposed as a whole.
				if (pos < sep) {
					result.append(
							Normalizer.normalize(text.substring(pos, sep), Normalizer.Form.NFD));
				}
				result.append(ch);
				pos = sep + 1;
			}
		}

		if (pos < text.length()) {
			result.append(
					Normalizer.normalize(text.substring(pos, text.length()), Normalizer.Form.NFD));
		}

		return result.toString();
	}
}
