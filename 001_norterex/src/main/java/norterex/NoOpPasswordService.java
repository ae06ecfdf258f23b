/*
 * Completes both start calls at once through the callback's onComplete, without a dialog or a
 * password value, and drops every message.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class NoOpPasswordService implements PasswordService {

    public void startCheck(PasswordStoreFile store, StreamingCallback callback) {
        callback.onComplete();
    }

    public void startStore(PasswordStoreFile store, StreamingCallback callback) {
        callback.onComplete();
    }

    public void showMessage(@Nullable String s, String msg, String value, String details) {
    }

}
