/*
 * Polled check for waitUntil: true ends the wait, and an exception aborts it.
 */
package norterex;

interface WaitCondition extends DisposalCondition {
	boolean check() throws WaitFailedException;
}
