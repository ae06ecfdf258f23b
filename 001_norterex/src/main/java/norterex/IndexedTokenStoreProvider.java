/*
 * Adds to a token store provider the ability to write a value at a numbered slot, reading the slot
 * number from a settings section.
 */
package norterex;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexedTokenStoreProvider extends TokenStoreProvider {
	default void applyValue(@Nullable PrefsNode settingsSection, @NotNull String indexKey, @NotNull Function computeValue) {
		if (indexKey == null) {
			throwNullViolation(0);
		}

		if (computeValue == null) {
			throwNullViolation(1);
		}

		// A missing section, or an index of -1 (the default when the key is absent), leaves the
		// store untouched. For example, a stored index of 3 puts computeValue(section) at slot 3.
		if (settingsSection == null) {
			return;
		}

		int passwordIndex = settingsSection.getInt(indexKey, -1);
		if (passwordIndex == -1) {
			return;
		}

		this.putValue(passwordIndex, (String)computeValue.apply(settingsSection));
	}

	void putValue(int index, @NotNull String value);

	private static void throwNullViolation(int ordinal) {
		throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", switch (ordinal) {
			case 1 -> "2";
			default -> "1";
		}));
	}
}
