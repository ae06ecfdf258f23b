/*
 * Thread hooks for UI work; DEFAULT delegates them to DisplayManager.
 */
package norterex;

public interface UiDispatcher {
    UiDispatcher DEFAULT = new DefaultUiDispatcher();

    void pause();

    void runLater(Runnable runnable);

    void runBackground(Runnable runnable);

    void resume();

}
