/*
 * Password service for contexts where none may be used. Each of its three methods throws
 * BugException, so reaching any of them fails at once instead of prompting.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class UnavailablePasswordService implements PasswordService {

    public void startCheck(PasswordStoreFile store, StreamingCallback callback) {
        throw new BugException();
    }

    public void startStore(PasswordStoreFile store, StreamingCallback callback) {
        throw new BugException();
    }

    public void showMessage(@Nullable String s, String msg, String value, String details) {
        throw new BugException();
    }

}
