/*
 * Single-method callback that receives a boolean force flag.
 */
package norterex;

public interface CloseOrExitCallback {
    void closeOrExit(boolean force);
}
