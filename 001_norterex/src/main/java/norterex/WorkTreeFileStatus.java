/*
 * Defines a fixed set of file states as singleton instances, each with a display label and a
 * one-character symbol, plus static sets that group them. Because instances are created only here,
 * states are compared by identity. The helper methods build new mutable sets by union or removal,
 * and classify a state as unchanged, changed, untracked or ignored, or tracked.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Status of a file, with its display label and symbol.
 */
public final class WorkTreeFileStatus {
	public static final WorkTreeFileStatus MISSING = new WorkTreeFileStatus("Missing", 'X');
	public static final WorkTreeFileStatus UNTRACKED = new WorkTreeFileStatus("Untracked", '?');
	public static final WorkTreeFileStatus MODIFIED = new WorkTreeFileStatus("Modified", 'M');
	public static final WorkTreeFileStatus AS_HEAD = new WorkTreeFileStatus("As HEAD", 'R');
	/**
	 * Shares the 's' symbol with ASSUMED_UNCHANGED, so the symbol alone cannot tell the two apart.
	 */
	public static final WorkTreeFileStatus ASSUMED_MODIFIED = new WorkTreeFileStatus("Unchanged (Assumed but Modified)", 's');
	/**
	 * The label is fixed when the class loads: "Unchanged (Assumed and Actually)" when
	 * assume-valid is disabled, otherwise "Unchanged (Assumed)".
	 */
	public static final WorkTreeFileStatus ASSUMED_UNCHANGED = new WorkTreeFileStatus("Unchanged (" + (WorkTreeStatusScanner.assumeValidDisabled ? "Assumed and Actually" : "Assumed") + ")", 's');
	public static final WorkTreeFileStatus AS_INDEX = new WorkTreeFileStatus("As Index", '=');
	public static final WorkTreeFileStatus DELETED = new WorkTreeFileStatus("Deleted", 'D');
	public static final WorkTreeFileStatus UNCHANGED = new WorkTreeFileStatus("Unchanged", ' ');
	public static final WorkTreeFileStatus IGNORED = new WorkTreeFileStatus("Ignored", '-');
	public static final WorkTreeFileStatus SKIPPED = new WorkTreeFileStatus("Skipped", '/');
	public static final WorkTreeFileStatus SPARSE_MODIFIED = new WorkTreeFileStatus("Sparse (but modified)", 'P');
	public static final WorkTreeFileStatus INACCESSIBLE = new WorkTreeFileStatus("Inaccessible", '!');

	/**
	 * Unmodifiable; a new state must be added here, or it will also be missing from
	 * ALL_EXCEPT_INACCESSIBLE.
	 */
	public static final Set ALL_STATES = Collections.unmodifiableSet(new HashSet<>(
		Arrays.asList(MISSING, UNTRACKED, MODIFIED, AS_HEAD, ASSUMED_MODIFIED, ASSUMED_UNCHANGED, AS_INDEX, DELETED, UNCHANGED, IGNORED, SKIPPED, SPARSE_MODIFIED, INACCESSIBLE)));
	/**
	 * Counts DELETED and both assumed states as unchanged, so isChanged returns false for them.
	 */
	public static final Set UNCHANGED_STATES = Collections.unmodifiableSet(new HashSet<>(
		Arrays.asList(AS_INDEX, DELETED, UNCHANGED, ASSUMED_UNCHANGED, ASSUMED_MODIFIED)));
	public static final Set ASSUMED_STATES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ASSUMED_UNCHANGED, ASSUMED_MODIFIED)));
	/**
	 * Unlike the sets above, this one is mutable, because without returns a plain new HashSet.
	 */
	public static final Set ALL_EXCEPT_INACCESSIBLE = without(ALL_STATES, WorkTreeFileStatus.INACCESSIBLE);

	private final String label;
	private final char symbol;

	/**
	 * Returns a new mutable set; duplicates collapse, so setOf(MODIFIED, MODIFIED) has one
	 * element.
	 */
	public static Set setOf(WorkTreeFileStatus... states) {
		Set set = new HashSet<>();
		set.addAll(Arrays.asList(states));
		return set;
	}

	public static Set union(Set states1, Set states2) {
		Set set = new HashSet<>();
		set.addAll(states1);
		set.addAll(states2);
		return set;
	}

	public static Set without(Set states, WorkTreeFileStatus... excepts) {
		Set set = new HashSet<>(states);
		set.removeAll(Arrays.asList(excepts));
		return set;
	}

	/**
	 * Works like without but takes a set to remove; neither input is modified.
	 */
	public static Set difference(Set t, Set p) {
		Set set = new HashSet<>(t);
		set.removeAll(p);
		return set;
	}

	public static boolean isUnchangedState(@Nullable WorkTreeFileStatus status) {
		// A null status gives false, because the backing HashSet accepts null lookups.
		return UNCHANGED_STATES.contains(status);
	}

	/**
	 * True for a status outside UNCHANGED_STATES, that is a working tree that differs from the
	 * Index; null gives false.
	 */
	public static boolean isChanged(@Nullable WorkTreeFileStatus status) {
		return status != null && !isUnchangedState(status);
	}

	public static boolean isUntrackedOrIgnored(@Nullable WorkTreeFileStatus status) {
		return status == UNTRACKED || status == IGNORED;
	}

	public static boolean isModifiedOrHead(@Nullable WorkTreeFileStatus status) {
		return status == MODIFIED || status == AS_HEAD;
	}

	/**
	 * True for a file that is in the Index: any known status but untracked or ignored.
	 */
	public static boolean isTracked(@Nullable WorkTreeFileStatus status) {
		// For example, MODIFIED and DELETED count as tracked, while UNTRACKED, IGNORED and null do
		// not.
		return status != null && !isUntrackedOrIgnored(status);
	}

	/**
	 * The constructor is private, so the constants above are the only instances.
	 */
	private WorkTreeFileStatus(String label, char symbol) {
		this.label = label;
		this.symbol = symbol;
	}

	@Override
	public String toString() {
		return label;
	}

	public String getLabel() {
		return label;
	}

	public char getSymbol() {
		return symbol;
	}
}
