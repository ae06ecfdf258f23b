/*
 * Values returned by getPushState; unknown is used when no remote refs exist.
 */
package norterex;

public enum PushState {
	pushable, pushed, unknown;
}
