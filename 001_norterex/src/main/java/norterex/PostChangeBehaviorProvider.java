/*
 * Reports the PostChangeBehavior to apply after a change.
 */
package norterex;

public interface PostChangeBehaviorProvider {
    PostChangeBehavior getPostChangeBehavior();
}
