/*
 * Fixed set of five file states, each with a lower-case name used by toString and a one-character
 * symbol, plus static helpers. ALL is a read-only set of all five. The of and without helpers
 * build new mutable sets, and getDisplayName maps each state to a capitalised label.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class FileStatus {
	 
		 public final static FileStatus TRACKED = new FileStatus("tracked", " ");
		 
		 public final static FileStatus UNTRACKED = new FileStatus("untracked", "?");
		 
		 public final static FileStatus MISSING = new FileStatus("missing", "X");
		 
		 public final static FileStatus IGNORED = new FileStatus("ignored", "-");
		 
		 public final static FileStatus SKIPPED = new FileStatus("skipped", "/");
		 
		 /**
		  * Unmodifiable view, so adding to ALL fails; use without(ALL, ...) to get a modifiable
		  * subset.
		  */
		 public final static Set ALL = Collections.unmodifiableSet(new HashSet(Arrays.asList(new FileStatus[] { TRACKED,
				  UNTRACKED, MISSING, IGNORED, SKIPPED })));
		 private final String name;
		 private final String symbol;

	    private FileStatus(String name, String symbol) {
			  this.name = name;
			  this.symbol = symbol;
		 }

	    @Override
	    public String toString() {
			  return name;
		 }

		 public String getSymbol() {

			  return symbol;
		 }

		 public static boolean isUntrackedOrMissing(FileStatus status) {
			  return (status == UNTRACKED || status == MISSING);
		 }

		 /**
		  * Duplicates collapse and the result is a new mutable set; calling it with no arguments
		  * gives an empty set.
		  */
		 public static Set of(FileStatus... states) {
			  Set set = new HashSet();
			  set.addAll(Arrays.asList(states));
			  return set;
		 }

		 /**
		  * Copies the given set first, so the caller's set, even an unmodifiable one such as ALL,
		  * is left unchanged.
		  */
		 public static Set without(Set set, FileStatus... states) {
			  Set result = new HashSet(set);
			  result.removeAll(Arrays.asList(states));
			  return result;
		 }

	/**
	 * TRACKED is shown as "Unchanged". A null status falls through every branch and also ends in
	 * BugException.
	 */
	public static String getDisplayName(FileStatus status) {
		String displayName;
		if (status == IGNORED) {
			displayName = "Ignored";
		} else if (status == MISSING) {
			displayName = "Missing";
		} else if (status == SKIPPED) {
			displayName = "Skipped";
		} else if (status == TRACKED) {
			displayName = "Unchanged";
		} else if (status == UNTRACKED) {
			displayName = "Untracked";
		} else {
			throw new BugException();
		}
		return displayName;
	}

}
