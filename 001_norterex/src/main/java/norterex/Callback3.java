package norterex;

/**
 * A callback with no arguments that ShellManager runs.
 */
public interface Callback3 {

  void run();

}
