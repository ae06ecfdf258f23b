/*
 * Callback run by ShellManager.notifyCallbacks before a dialog shows.
 */
package norterex;

public interface DialogShowCallback {

  void run();

}
