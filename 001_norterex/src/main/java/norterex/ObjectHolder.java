package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mutable slot for one value, used to hand a result out of a callback or lambda; as a consumer
 * it stores what it accepts. The synchronized methods hold this object's monitor.
 */
public class ObjectHolder<T> implements Consumer<T> {
    @Nullable
    private T value;

    public ObjectHolder() {
    }

    public ObjectHolder(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T getValue() {
        // Not synchronized. Across threads use getValueSynchronized and swapValueSynchronized.
        return value;
    }

    @NotNull
    public T getNonNullValue() {
        // Fails on a null value instead of returning it.
        return Assertions.requireNotNull(value);
    }

    @Nullable
    public synchronized T getValueSynchronized() {
        return value;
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

    @Nullable
    public synchronized T swapValueSynchronized(@Nullable T newValue) {
        // Runs under this object's monitor, so to other synchronized callers the read and the
        // write happen as one step.
        return swapValue(newValue);
    }

    @Override
    public void accept(@Nullable T newValue) {
        // Sets the value like swapValue but without returning the old one. Not synchronized.
        value = newValue;
    }
}
