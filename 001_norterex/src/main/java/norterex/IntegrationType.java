/*
 * Named constants for merge, merge-commit and rebase integration, created only here through the
 * private constructor.
 */
package norterex;

public class IntegrationType extends FieldConstants {
	public static final IntegrationType MERGE = new IntegrationType("merge");
	public static final IntegrationType MERGE_COMMIT = new IntegrationType("merge-commit");
	public static final IntegrationType REBASE = new IntegrationType("rebase");

	private IntegrationType(String name) {
		super(name);
	}
}
