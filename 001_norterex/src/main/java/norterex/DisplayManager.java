package norterex;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DisplayManager {
  private static final ObjectHolder displayHolder = new ObjectHolder();
  private static UiResources displayDispatcher;
  private static Thread swtThread;
  private static ShellActivationTracker uiScheduler;
  private static ShellManager platformHelper;
  private static Runnable disposeHandler;
  private static Runnable exitHandler;

  public static Display createDisplay(@NotNull String appName) {
    if (appName == null) {
      nullCheckFailed(1);
    }

    Assertions.assertTrue(displayHolder.getValueSynchronized() == null);
    if (Platform2.isMacOs1014OrLater() && SystemProperties.getSystemProperty("org.eclipse.swt.display.useSystemTheme") == null) {
      System.getProperties().put("org.eclipse.swt.display.useSystemTheme", "true");
    }

    if (!WidgetUtils.dpiScalingDisabled) {
      System.getProperties().putIfAbsent("swt.autoScale", "false");
    }

    System.getProperties().putIfAbsent("org.eclipse.swt.internal.activateShellOnForceFocus", "false");
    if (Platform2.isMacOs()) {
      System.getProperties().putIfAbsent("org.eclipse.swt.internal.cocoa.useNativeItemHeight", "false");
    }

    Display.setAppName(appName);
    Display display = new Display();
    Logger2 logger = Log.getLogger("gui.swt");
    if (Platform2.isLinux()) {
      logger.info("Used GTK version: " + getGtkVersion());
      logger.info("Used GTK theme  : " + getGtkTheme());
    }

    logger.info("Using SWT " + SWT.getVersion());
    synchronized(DisplayManager.class) {
      swtThread = Thread.currentThread();
    }

    displayHolder.swapValueSynchronized(display);
    displayDispatcher = new UiResources(display);
    display.disposeExec(() -> {
      displayDispatcher.disposeAll();
    });
    // 12 is SWT.Dispose
    display.addListener(12, (it) -> {
      onDisplayDisposed();
    });
    if (SWT.getPlatform().equals("win32")) {
      MouseWheelFilter.install(display);
    }

    WidgetUtils.logMonitors(display, logger);
    WidgetUtils.logSystemColors(display, logger);
    platformHelper = new ShellManager();
    if (Platform2.isWsl()) {
      fixWindowButtons(display, logger);
    }

    return display;
  }

  @NotNull
  public static String getGtkTheme() {
    String str = StringUtils.nullToEmpty(System.getProperty("org.eclipse.swt.internal.gtk.theme"));
    if (str == null) {
      nullCheckFailed(2);
    }

    return str;
  }

  @NotNull
  public static String getGtkVersion() {
    String str = StringUtils.nullToEmpty(System.getProperty("org.eclipse.swt.internal.gtk.version"));
    if (str == null) {
      nullCheckFailed(3);
    }

    return str;
  }

  public static void disposeDisplay() {
    asyncExec(() -> {
      Display display = (Display)displayHolder.getValueSynchronized();
      if (display == null) {
        return;
      }

      try {
        display.dispose();
      } catch (Exception e) {
        getSwtLogger().error("failed to dispose display", e);
      }

    });
  }

  public static String getSwtVersion() {
    return String.valueOf(SWT.getVersion());
  }

  public static UiResources getDispatcher() {
    return displayDispatcher;
  }

  public static ShellManager getPlatformHelper() {
    return platformHelper;
  }

  public static void checkSwtThread() {
    if (!isSwtThread()) {
      BugException ex = new BugException("SWT thread expected, current thread: " + Thread.currentThread());
      ex.printStackTrace();
      throw ex;
    }
  }

  public static void checkNotSwtThread() {
    if (isSwtThread()) {
      BugException ex = new BugException("No SWT thread expected");
      ex.printStackTrace();
      throw ex;
    }
  }

  public static void syncExec(@NotNull Runnable runnable, @NotNull Control proc) {
    if (runnable == null) {
      nullCheckFailed(4);
    }

    if (proc == null) {
      nullCheckFailed(5);
    }

    syncExec(runnable, (DisposalCondition)(() -> {
      return proc.isDisposed();
    }));
  }

  public static void syncExec(@NotNull Runnable runnable, @NotNull DisposalCondition disposalCondition) {
    if (runnable == null) {
      nullCheckFailed(6);
    }

    if (disposalCondition == null) {
      nullCheckFailed(7);
    }

    syncExecOn(runnable, disposalCondition, (Display)displayHolder.getValueSynchronized());
  }

  public static void syncExec(@NotNull Runnable runnable) {
    if (runnable == null) {
      nullCheckFailed(8);
    }

    syncExecOn(runnable, (DisposalCondition)null, (Display)displayHolder.getValueSynchronized());
  }

  public static void asyncExec(@NotNull Runnable runnable, @NotNull Control control) {
    if (runnable == null) {
      nullCheckFailed(9);
    }

    if (control == null) {
      nullCheckFailed(10);
    }

    asyncExecOn(runnable, () -> {
      return control.isDisposed();
    });
  }

  public static void asyncExec(@NotNull Runnable runnable, @NotNull DisposalCondition disposalCondition) {
    if (runnable == null) {
      nullCheckFailed(11);
    }

    if (disposalCondition == null) {
      nullCheckFailed(12);
    }

    asyncExecOn(runnable, disposalCondition);
  }

  public static void asyncExec(@NotNull Runnable runnable) {
    if (runnable == null) {
      nullCheckFailed(13);
    }

    asyncExecOn(runnable, (DisposalCondition)null);
  }

  @Nullable
  public static Object syncCall(@NotNull Supplier supplier) {
    if (supplier == null) {
      nullCheckFailed(14);
    }

    if (isSwtThread()) {
      return supplier.get();
    } else {
      SyncResultTask task = new SyncResultTask(() -> {
        return supplier.get();
      });
      syncExec(task);
      return task.getResult();
    }
  }

  @Nullable
  public static Object syncCall(@NotNull Supplier supplier, @Nullable DisposalCondition condition) {
    if (supplier == null) {
      nullCheckFailed(15);
    }

    if (isSwtThread()) {
      return supplier.get();
    } else {
      SyncResultTask task = new SyncResultTask(supplier);
      if (condition != null) {
        syncExec(task, condition);
      } else {
        syncExec(task);
      }

      return task.getResult();
    }
  }

  /**
   * Tells the listener, on the UI thread, each time the active shell of the application changes:
   * with the shell active before and the one active now, null when no shell of the application
   * is active.
   */
  public static void addActiveShellListener(@NotNull BiConsumer<Shell, Shell> listener) {
    checkSwtThread();
    Display display = (Display)displayHolder.getValue();
    Shell[] last = {display.getActiveShell()};
    Runnable check = () -> {
      if (display.isDisposed()) {
        return;
      }
      Shell current = display.getActiveShell();
      if (current != last[0]) {
        Shell previous = last[0];
        last[0] = current;
        listener.accept(previous, current);
      }
    };
    display.addFilter(SWT.Activate, event -> check.run());
    // While a shell deactivates it is still reported as active, so the check runs afterwards.
    display.addFilter(SWT.Deactivate, event -> display.asyncExec(check));
  }

  public static void timerExec(int millis, @NotNull Runnable runnable) {
    if (runnable == null) {
      nullCheckFailed(16);
    }

    checkSwtThread();
    Display display = (Display)displayHolder.getValue();
    if (display == null) {
      getSwtLogger().info("runnable ignored - timer");
    } else {
      display.timerExec(millis, runnable);
    }
  }

  public static synchronized boolean isSwtThread() {
    return isThread(Thread.currentThread());
  }

  public static synchronized boolean isStarted() {
    return swtThread != null;
  }

  public static synchronized boolean isThread(Thread thread) {
    return swtThread != null && swtThread == thread;
  }

  public static void runEventLoop() {
    Display display = (Display)displayHolder.getValue();
    if (display == null) {
      return;
    }

    while(!display.isDisposed()) {
      try {
        if (!display.readAndDispatch()) {
          display.sleep();
        }
      } catch (Throwable e) {
        UncaughtErrorLogger.report(e);
      }
    }

    if (exitHandler != null) {
      exitHandler.run();
    }

  }

  public static void beep() {
    checkSwtThread();
    Display display = (Display)displayHolder.getValue();
    if (display == null) {
      return;
    }

    display.beep();
  }

  public static void post(@NotNull ShellActivationListener listener) {
    if (listener == null) {
      nullCheckFailed(17);
    }

    checkSwtThread();
    getScheduler().addListener(listener);
  }

  public static ShellActivationTracker getScheduler() {
    if (uiScheduler == null) {
      uiScheduler = new ShellActivationTracker(Assertions.requireNotNull((Display)displayHolder.getValue()));
    }

    return uiScheduler;
  }

  public static RGB blendColors(Color left, Color right, double ratio) {
    double r = RangeUtils.clamp(0.0, ratio, 1.0);
    int red = RangeUtils.clamp(0, IntMath.roundToInt((double) left.getRed() * (1.0D - r) + (double)right.getRed() * r), 255);
    int green = RangeUtils.clamp(0, IntMath.roundToInt((double) left.getGreen() * (1.0D - r) + (double)right.getGreen() * r), 255);
    int blue = RangeUtils.clamp(0, IntMath.roundToInt((double) left.getBlue() * (1.0D - r) + (double)right.getBlue() * r), 255);
    return new RGB(red, green, blue);
  }

  public static RGB adjustRgb(RGB rgb, double saturationFactor, double brightnessFactor) {
    float[] hsb = rgb.getHSB();
    float hue = hsb[0];
    float saturation = RangeUtils.clamp(0.0F, (float) ((double)hsb[1] * saturationFactor), 1.0F);
    float brightness = RangeUtils.clamp(0.0F, (float) ((double)hsb[2] * brightnessFactor), 1.0F);
    return new RGB(hue, saturation, brightness);
  }

  public static RGB adjustColor(Color source, double saturationFactor, double brightnessFactor) {
    return adjustRgb(source.getRGB(), saturationFactor, brightnessFactor);
  }

  @Nullable
  public static TaskBar getSystemTaskBar() {
    Display display = (Display)displayHolder.getValue();
    if (display == null) {
      return null;
    } else {
      try {
        return display.getSystemTaskBar();
      } catch (SWTError e) {
        if (e.code != 2) {
          throw e;
        } else {
          getSwtLogger().warn("Could not get system taskbar - ignored", e);
          return null;
        }
      }
    }
  }

  @Nullable
  public static Cursor getSystemCursor(int cursorId) {
    checkSwtThread();
    Display display = (Display)displayHolder.getValue();
    return display != null ? display.getSystemCursor(cursorId) : null;
  }

  public static void copyToClipboard(String stringOrNull) {
    checkSwtThread();
    String str = stringOrNull;
    if (stringOrNull == null || stringOrNull.isEmpty()) {
      return;
    }

    Display display = (Display)displayHolder.getValue();
    if (display == null) {
      return;
    }

    if (Platform2.isWindows() && !stringOrNull.contains(SystemProperties.lineSeparator)) {
      str = StringUtils.replaceAll(stringOrNull, "\n", SystemProperties.lineSeparator);
    }

    Clipboard clipboard = new Clipboard(display);

    try {
      clipboard.setContents(new Object[]{str}, new Transfer[]{TextTransfer.getInstance()});
      return;
    } catch (SWTError e) {
      Log.getLogger("q.clipboard").error("Could not copy to clipboard", e);
      display.beep();
    } finally {
      clipboard.dispose();
    }

  }

  public static void setDisposeHandler(@NotNull Runnable runnable) {
    if (runnable == null) {
      nullCheckFailed(18);
    }

    checkSwtThread();
    disposeHandler = runnable;
  }

  public static void setExitHandler(@NotNull Runnable runnable) {
    if (runnable == null) {
      nullCheckFailed(19);
    }

    checkSwtThread();
    exitHandler = runnable;
  }

  public static void createHelperShell() {
    checkSwtThread();
    if (!Platform2.isWindows()) {
      return;
    }

    Display display = (Display)displayHolder.getValue();
    if (display == null) {
      return;
    }

    Shell shell = new Shell(display, 0);
    shell.setSize(1, 1);
    shell.setVisible(true);
    shell.addListener(12, (it) -> {
      Log.getLogger("swt").info("disposing helper shell");
      releaseResources();
      Log.getLogger("swt").info("disposed helper shell");
    });
  }

  private static void onDisplayDisposed() {
    Log.getLogger("swt").info("got display's dispose event");
    displayHolder.swapValue((Object)null);
    if (disposeHandler != null) {
      disposeHandler.run();
    }

    releaseResources();
  }

  private static void releaseResources() {
    ShutdownHooks.shutdown();
  }

  private static void asyncExecOn(@NotNull Runnable runnable, @Nullable DisposalCondition disposalCondition) {
    if (runnable == null) {
      nullCheckFailed(20);
    }

    Display display = (Display)displayHolder.getValueSynchronized();
    if (isDisposedOrNull(display)) {
      getSwtLogger().debug("runnable ignored - later");
    } else {
      // created here so that a failure carries the caller's stack trace
      BugException trace = new BugException();
      display.asyncExec(() -> {
        try {
          if (disposalCondition == null || !disposalCondition.isDisposed()) {
            runnable.run();
            return;
          }
        } catch (Exception e) {
          trace.initCause(e);
          throw trace;
        }

      });
    }
  }

  private static void syncExecOn(@NotNull Runnable runnable, @Nullable DisposalCondition condition, @Nullable Display display) {
    if (runnable == null) {
      nullCheckFailed(21);
    }

    if (isSwtThread()) {
      if (condition == null || !condition.isDisposed()) {
        runnable.run();
      }

    } else if (isDisposedOrNull(display)) {
      getSwtLogger().debug("runnable ignored - thread");
    } else {
      BugException trace = new BugException();
      display.syncExec(() -> {
        if (condition == null || !condition.isDisposed()) {
          try {
            runnable.run();
            return;
          } catch (Exception e) {
            trace.initCause(e);
            throw trace;
          }
        }
      });
    }
  }

  private static void fixWindowButtons(Display display, Logger2 log) {
    try {
      Class<?> GTK = display.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.gtk.GTK");
      long gtkSettings = (Long) GTK.getDeclaredMethod("gtk_settings_get_default").invoke((Object)null);
      byte[] key = "gtk-decoration-layout\u0000".getBytes(StandardCharsets.UTF_8);
      byte[] menuItems = "menu:minimize,maximize,close\u0000".getBytes(StandardCharsets.UTF_8);
      Class<?> OS = display.getClass().getClassLoader().loadClass("org.eclipse.swt.internal.gtk.OS");
      OS.getDeclaredMethod("g_object_set", Long.TYPE, byte[].class, byte[].class, Long.TYPE).invoke((Object)null, gtkSettings, key, menuItems, 0);
    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassCastException e) {
      log.error("Failed to fix min/max buttons");
    }

  }

  private static Logger2 getSwtLogger() {
    return Log.getLogger("q.swt");
  }

  private static boolean isDisposedOrNull(@Nullable Display display) {
    return display == null || display.isDisposed();
  }

  private static void nullCheckFailed(int $argIndex) {
    String $msg;
    switch ($argIndex) {
      case 2:
      case 3:
        $msg = "@NotNull method must not return null";
        break;
      default:
        $msg = "Argument %s for @NotNull parameter must not be null";
    }

    Object[] $args;
    switch ($argIndex) {
      case 2:
      case 3:
        $args = new Object[0];
        break;
      case 4:
      case 6:
      case 8:
      case 9:
      case 11:
      case 13:
      case 14:
      case 15:
      case 17:
      case 18:
      case 19:
      case 20:
      case 21:
      default:
        $args = new Object[]{"0"};
        break;
      case 5:
      case 7:
      case 10:
      case 12:
      case 16:
        $args = new Object[]{"1"};
    }

    $msg = String.format($msg, $args);
    RuntimeException $ex;
    switch ($argIndex) {
      case 2:
      case 3:
        $ex = new IllegalStateException($msg);
        break;
      default:
        $ex = new IllegalArgumentException($msg);
    }

    throw $ex;
  }
}
