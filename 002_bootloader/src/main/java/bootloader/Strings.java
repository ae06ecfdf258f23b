package bootloader;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Strings {
	public static boolean isEmpty(@Nullable String s) {
		return s == null || s.isEmpty();
	}

	public static @Nullable String emptyToNull(@Nullable String s) {
		return isEmpty(s) ? null : s;
	}

	public static @NotNull String toDisplayString(@Nullable String s) {
		return s != null ? "'" + s + "'" : "<not set>";
	}

	/**
	 * Splits at each of the separator characters; empty fields are kept, so "a,,b" gives "a", "", "b".
	 */
	public static @NotNull List<String> split(@NotNull String s, @NotNull String separators, boolean includeSeparators) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i < s.length(); i++) {
			if (separators.indexOf(s.charAt(i)) >= 0) {
				parts.add(s.substring(start, i));
				if (includeSeparators) {
					parts.add(s.substring(i, i + 1));
				}
				start = i + 1;
			}
		}
		parts.add(s.substring(start));
		return parts;
	}

	/**
	 * The non-empty tokens between the separator characters.
	 */
	public static @NotNull List<String> tokenize(@NotNull String s, @NotNull String separators) {
		List<String> tokens = new ArrayList<>();
		for (StringTokenizer tokenizer = new StringTokenizer(s, separators); tokenizer.hasMoreTokens(); ) {
			tokens.add(tokenizer.nextToken());
		}
		return tokens;
	}
}
