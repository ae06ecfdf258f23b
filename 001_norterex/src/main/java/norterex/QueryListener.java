/*
 * Callbacks through which a query reports lifecycle and authorization results.
 */
package norterex;

public interface QueryListener {
    void onStart();

    void onResult(AuthorizationResult result, Runnable callback);

    void onComplete();

    void onEnd();
}
