package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Password-related behaviour:
 * checking and storing the master password of a password store, showing messages.
 */
public interface PasswordService {

    /**
     * NO_OP completes callbacks silently when there is no UI. UNAVAILABLE throws, so any call
     * marks a context where prompting must never happen.
     */
    PasswordService NO_OP      = new NoOpPasswordService();
    PasswordService UNAVAILABLE = new UnavailablePasswordService();

    void startCheck(PasswordStoreFile store, StreamingCallback onComplete);

    void startStore(PasswordStoreFile store, StreamingCallback onComplete);

    void showMessage(@Nullable String title, String text, String value, String details);

}
