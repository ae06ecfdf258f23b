/*
 * The five states a work item can be in.
 */
package norterex;

public enum WorkState
{
	done,
	todo,
	inProgress,
	splitting,
	editing,
}
