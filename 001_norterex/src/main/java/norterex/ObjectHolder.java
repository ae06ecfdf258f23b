package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mutable slot for one value, used to hand a result out of a callback or lambda.
 */
public class ObjectHolder<T> {
    @Nullable
    private T value;

    public ObjectHolder() {
    }

    public ObjectHolder(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T getValue() {
        return value;
    }

    @NotNull
    public T getNonNullValue() {
        return Assertions.requireNotNull(value);
    }

    /**
     * Stores the new value and returns the one held before.
     */
    @Nullable
    public T swapValue(@Nullable T newValue) {
        T oldValue = value;
        value = newValue;
        return oldValue;
    }
}
