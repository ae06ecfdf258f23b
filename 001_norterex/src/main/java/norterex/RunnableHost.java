/*
 * MenuFiller with two flags, both false by default; the default runWhenIdle drops the runnable.
 */
package norterex;

public interface RunnableHost extends MenuFiller {
  default boolean isTransient() {
    return false;
  }

  default boolean isDeferred() {
    return false;
  }

  default void runWhenIdle(final Runnable runnable) {
  }
}
