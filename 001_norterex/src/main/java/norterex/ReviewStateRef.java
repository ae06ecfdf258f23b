/*
 * Three merge methods, each holding an upper-case string returned by getValue.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum ReviewStateRef {
	merge("MERGE"),
	squash("SQUASH"),
	rebase("REBASE");

	private final String value;
	
	private ReviewStateRef(@NotNull String value) {
		this.value = value;
	}
	
	@NotNull public String getValue() { 
		return this.value;
	}
}
