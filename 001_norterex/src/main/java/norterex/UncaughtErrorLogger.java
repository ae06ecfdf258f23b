/*
 * Routes uncaught throwables to Assertions.logFatal once setHandler installs an instance as the
 * JVM default handler. dispatch passes a throwable to the optional Consumer. The static handling
 * flag is shared by report and dispatch, so while either is running, a nested report or dispatch
 * returns without acting.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class UncaughtErrorLogger implements Thread.UncaughtExceptionHandler {
  
  private static boolean handling;
  
  @Nullable
  private static Consumer handler;
  

  public static void setHandler(@Nullable Consumer handler) {
    UncaughtErrorLogger.handler = handler;

    // Each call also installs a fresh default handler, so the JVM always reaches report through
    // uncaughtException.
    Thread.setDefaultUncaughtExceptionHandler(new UncaughtErrorLogger());
  }
  
  
  public static void report(Throwable e) {
    if (handling) return;

    handling = true;
    try {
      Assertions.logFatal(e);
    }
    catch (Throwable ignored) {
    }
    finally {
      handling = false;
    }
  }

  
  public static void dispatch(Throwable e) {
    if (!handling && handler != null) {
      handling = true;
      try {
        handler.accept(e);
      } 
      finally {
        handling = false;
      }
    }
  }

  
  private UncaughtErrorLogger() {
  }


  @Override
  public void uncaughtException(Thread thread, Throwable e) {
    report(e);
  }
  
}
