package norterex;

/**
 * JVM shutdown hook. It runs the hooks itself, or waits for another thread that already runs them.
 */
class ShutdownHookThread extends Thread {
  ShutdownHookThread(String name) {
    super(name);
  }

  @Override
  public void run() {
    if (ShutdownHooks.runHooks()) {
      return;
    }
    // another thread runs the hooks; wait for it to finish
    for (int i = 0; i < 30; i++) {
      synchronized (ShutdownHooks.hooks) {
        if (ShutdownHooks.shutdownFinished) {
          return;
        }
      }
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException ignored) {
      }
    }
  }
}
