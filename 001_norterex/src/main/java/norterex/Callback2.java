package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives a series of non-null values through accept, then onComplete.
 */
public interface Callback2 {
    void accept(@NotNull Object value);
    void onComplete();
}
