package norterex;

/**
 * Three states: not set, set, and set then updated.
 */
public enum SetState
{
	notSet,
	set,
	updated
}
