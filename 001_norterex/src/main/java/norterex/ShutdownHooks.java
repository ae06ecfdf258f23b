package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Gives other parts of the system the chance to achieve graceful shutdown even when NorteRex is
 * shutting down.
 */
public final class ShutdownHooks {
  /**
   * Guarded by its own monitor; ShutdownHookThread also locks this list to read shutdownFinished.
   */
  final static List hooks = new ArrayList();
  private static boolean shutdownStarted;
  static boolean shutdownFinished;
  private static volatile boolean hooksEnabled = true;

  static {
    // Registered once per JVM when the class loads, so hooks also run on a plain System.exit or a
    // signal.
    Runtime.getRuntime().addShutdownHook(new ShutdownHookThread("shutdown-hook"));
  }

  /**
   * Registers a hook which must be run on shutdown.
   */
  public static void addHook(@NotNull String name, @NotNull Runnable runnable) {
    addHook(name, false, runnable);
  }

  /**
   * Registers a hook which must be run on shutdown.
   */
  public static void addHook(@NotNull String name, boolean skippable, @NotNull Runnable runnable) {
    synchronized (hooks) {
      hooks.add((Runnable) () -> {
        final Logger2 logger = logger();
        // hooksEnabled is read when the hook runs, not when it is registered.
        if (skippable && !hooksEnabled) {
          logger.info("Skipping hook " + name);
          return;
        }
        logger.info("Running hook " + name);
        runnable.run();
        logger.info("Ran hook " + name);
      });
    }
  }

  /**
   * Runs all hooks, lastly registered hook first.
   */
  public static void shutdown() {
    runHooks();
  }

  /**
   * Turns off skippable hooks before exiting with status 1, so only non-skippable hooks run from
   * the JVM shutdown hook.
   */
  public static void exit() {
    hooksEnabled = false;
    System.exit(1);
  }

  /**
   * Runs all hooks in reversed order.
   *
   * @return false if the hooks have already been started
   */
  static boolean runHooks() {
    {
      final List actions;
      synchronized (hooks) {
        if (shutdownStarted) {
          return false;
        }
        shutdownStarted = true;
        // Copies and clears the list under the lock, then runs outside it, so a hook may call
        // addHook without deadlocking. Such late hooks are never run.
        actions = new ArrayList(hooks);
        // The last registered hook runs first.
        Collections.reverse(actions);
        hooks.clear();
      }
      final Logger2 logger = logger();
      logger.info("Starting " + actions.size() + " shutdown hooks");
      for (Runnable action : (List<Runnable>) actions) {
        try {
          action.run();
        }
        catch (Throwable e) {
          // A failing hook is logged and the remaining hooks still run.
          logger.error("Hook failed", e);
        }
      }
      logger.info("done.");
    }
    // Set under the lock so that ShutdownHookThread's polling sees it.
    synchronized (hooks) {
      shutdownFinished = true;
    }
    return true;
  }

  private static Logger2 logger() {
    return Log.getLogger("shutdown");
  }

}
