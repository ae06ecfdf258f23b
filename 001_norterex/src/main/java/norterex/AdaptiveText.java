package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Texts that are shown in Chinese when the program runs with the simplified Chinese locale.
 */
final class AdaptiveText {
	private AdaptiveText() {
	}

	@NotNull
	static String select(@NotNull String english, @NotNull String chinese) {
		return Localization.simplifiedChineseLocale.equals(Localization.getCurrentLocale()) ? chinese : english;
	}
}
