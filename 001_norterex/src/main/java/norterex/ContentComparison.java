/*
 * Classifies content as matching our side, their side or neither by asking ContentInfo in a fixed
 * order. Each @NotNull check goes through reportNullArgument, which throws
 * IllegalArgumentException for index 0 and IllegalStateException for indexes 1 to 3.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum ContentComparison {

	equalsOurs,
	equalsTheirs,
	unequal;

	@NotNull
	public static ContentComparison compare(@NotNull ContentInfo info) {
		if (info == null) {
			reportNullArgument(0);
		}

		ContentComparison result;
		// Ours is tested first, so content equal to both sides is reported as equalsOurs.
		if (info.isEqualToOurs()) {
			result = equalsOurs;
			if (result == null) {
				reportNullArgument(1);
			}

			return result;
		} else if (info.isEqualToTheirs()) {
			result = equalsTheirs;
			if (result == null) {
				reportNullArgument(2);
			}

			return result;
		} else {
			result = unequal;
			if (result == null) {
				reportNullArgument(3);
			}

			return result;
		}
	}

	/**
	 * Throws the exception for a failed @NotNull check; the index identifies the check.
	 */
	private static void reportNullArgument(int index) {
		String format;
		switch (index) {
			case 1:
			case 2:
			case 3:
				format = "@NotNull method must not return null";
				break;
			default:
				format = "Argument %s for @NotNull parameter must not be null";
		}

		int argumentCount;
		// Return-value checks (indexes 1 to 3) format a message with no arguments; the parameter
		// check (index 0) names argument "0".
		switch (index) {
			case 1:
			case 2:
			case 3:
				argumentCount = 0;
				break;
			default:
				argumentCount = 1;
		}

		Object[] arguments = new Object[argumentCount];
		switch (index) {
			case 1:
			case 2:
			case 3:
				break;
			default:
				arguments[0] = "0";
		}

		String message = String.format(format, arguments);
		RuntimeException exception;
		switch (index) {
			case 1:
			case 2:
			case 3:
				exception = new IllegalStateException(message);
				break;
			default:
				exception = new IllegalArgumentException(message);
		}

		throw exception;
	}

}
