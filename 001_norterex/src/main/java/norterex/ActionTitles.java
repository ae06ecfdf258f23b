/*
 * Builds merge and create action titles, either bare or followed by the change group's noun, such
 * as "Merge " plus the noun.
 */
package norterex;

public class ActionTitles {

	public static String mergeTitleFor( final ChangeGroup group ) {
		return "Merge " + group.getNoun();
	}

	public static String mergeTitle() {
		return "Merge";
	}

	public static String createTitleFor( final ChangeGroup group ) {
		return "Create " + group.getNoun();
	}
	
	public static String createTitle() {
		return "Create";
	}
}
