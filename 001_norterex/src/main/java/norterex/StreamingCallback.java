/*
 * Generic callback pair: accept takes one non-null value per call, and onComplete takes no
 * arguments.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StreamingCallback<T> {
    void accept(@NotNull T value);
    void onComplete();
}
