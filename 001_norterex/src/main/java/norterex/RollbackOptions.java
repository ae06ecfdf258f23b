/*
 * Read-only flags telling which rollback choices are allowed or selected.
 */
package norterex;

public interface RollbackOptions {
	boolean isStageAllowed();

	boolean isStageSelected();

	boolean isDiscardSelected();

	boolean isRollbackSelected();
}
