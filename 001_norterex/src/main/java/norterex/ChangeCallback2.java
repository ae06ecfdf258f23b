/*
 * Callback that receives a ChangeState and returns a boolean result to its caller.
 */
package norterex;

interface ChangeCallback2 {
	boolean change(ChangeState changeState);
}
