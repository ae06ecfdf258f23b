package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Result of checking a license. Only VALID, NON_COMMERCIAL_EXPIRED and EVALUATION let the program
 * be used.
 */
public enum LicenseStatus2 {
	/**
	 * The code is the text form of a status, apart from the constant name, e.g.
	 * non-commercial-expired.
	 */
	VALID("valid", true),
	EVALUATION("evaluation", true),
	NON_COMMERCIAL_EXPIRED("non-commercial-expired", true),
	EVALUATION_EXPIRED("evaluation-expired", false),
	EXPIRED("expired", false),
	UPDATE_REQUIRED("update-required", false),
	NON_COMMERCIAL_LIMIT("non-commercial-limit", false),
	BLACKLISTED("blacklisted", false),
	INVALID("invalid", false);

	@NotNull
	private final String code;
	private final boolean usable;

	LicenseStatus2(@NotNull String code, boolean usable) {
		this.code = code;
		this.usable = usable;
	}

	@NotNull
	public String getCode() {
		return code;
	}

	public boolean isUsable() {
		return usable;
	}

	/**
	 * Whether the setup has to run first, because the program may not be used with this status.
	 */
	public boolean requiresSetup() {
		// Always the inverse of isUsable, so the two can never disagree.
		return !usable;
	}
}
