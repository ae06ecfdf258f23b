/*
 * The notifications FileCompareModel sends around a save: BeforeSave first, then Success or
 * Failure.
 */
package norterex;

public enum SaveEvent {
	BeforeSave,
	Success,
	Failure
}
