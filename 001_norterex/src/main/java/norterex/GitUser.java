/*
 * Holds one process-wide identity in static fields: author and committer names and emails, a
 * committer date, and a repo path. setIdentity asserts that every identity field is still null
 * before writing any of them. Until it has run, each getter throws IllegalStateException.
 * isValidEmail additionally rejects a fixed set of no-reply addresses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitUser {
	private static String authorName;
	private static String authorEmail;
	private static String committerName;
	private static String committerDate;
	private static String committerEmail;
	private static String repoPath;

	@NotNull
	public static String getAuthorEmail() {
		// The local copy is checked and returned, so the test and the return see the same value.
		String value = authorEmail;
		if (value == null) {
			reportNullViolation(0);
		}

		return value;
	}

	@NotNull
	public static String getAuthorName() {
		String value = authorName;
		if (value == null) {
			reportNullViolation(1);
		}

		return value;
	}

	@NotNull
	public static String getCommitterName() {
		String value = committerName;
		if (value == null) {
			reportNullViolation(2);
		}

		return value;
	}

	@NotNull
	public static String getCommitterEmail() {
		String value = committerEmail;
		if (value == null) {
			reportNullViolation(4);
		}

		return value;
	}

	/**
	 * All null checks and assertions run before any field is assigned, so a failing call leaves
	 * the earlier state untouched.
	 */
	public static void setIdentity(@NotNull String a_authorName, @NotNull String a_authorEmail, @NotNull String a_committerName, @NotNull String a_committerDate, @NotNull String a_committerEmail) {
		if (a_authorName == null) {
			reportNullViolation(5);
		}

		if (a_authorEmail == null) {
			reportNullViolation(6);
		}

		if (a_committerName == null) {
			reportNullViolation(7);
		}

		if (a_committerDate == null) {
			reportNullViolation(8);
		}

		if (a_committerEmail == null) {
			reportNullViolation(9);
		}

		Assertions.assertTrue(authorName == null);
		Assertions.assertTrue(authorEmail == null);
		Assertions.assertTrue(committerName == null);
		Assertions.assertTrue(committerDate == null);
		Assertions.assertTrue(committerEmail == null);
		authorName = a_authorName;
		authorEmail = a_authorEmail;
		committerName = a_committerName;
		committerDate = a_committerDate;
		committerEmail = a_committerEmail;
	}

	@Nullable
	public static String getRepoPath() {
		return repoPath;
	}

	public static void setRepoPath(@NotNull String path) {
		if (path == null) {
			reportNullViolation(10);
		}

		if (StringUtils.isEmailAddress(path)) {
			repoPath = path;
		}
	}

	/**
	 * The endsWith and equals checks are reached only when isEmailAddress accepts the value.
	 * Addresses ending in either noreply domain, and the exact gmail no-reply address, give false.
	 */
	public static boolean isValidEmail(@Nullable String email) {
		return StringUtils.isEmailAddress(email) && !email.endsWith(".noreply.gitee.com") && !email.endsWith(".noreply.github.com") && !email.equals("no-reply@gmail.com");
	}

	/**
	 * Indexes 5 to 10 are parameter checks and throw IllegalArgumentException naming the parameter
	 * position; both 5 and 10 report "0", and 9 reports "4". Indexes 0, 1, 2 and 4 are getter
	 * results and throw IllegalStateException.
	 */
	private static void reportNullViolation(int index) {
		boolean argument;
		switch (index) {
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				argument = true;
				break;
			default:
				argument = false;
				break;
		}
		Object[] args = new Object[argument ? 1 : 0];
		switch (index) {
			case 5:
			case 10:
				args[0] = "0";
				break;
			case 6:
				args[0] = "1";
				break;
			case 7:
				args[0] = "2";
				break;
			case 8:
				args[0] = "3";
				break;
			case 9:
				args[0] = "4";
				break;
			default:
				break;
		}
		String msg = String.format(argument ? "Argument %s for @NotNull parameter must not be null" : "@NotNull method must not return null", args);
		RuntimeException exception = argument ? new IllegalArgumentException(msg) : new IllegalStateException(msg);
		throw exception;
	}
}
