/*
 * Tree node carrying one mutable payload that may be null. toString prints the payload with
 * String.valueOf, giving "null" when it is absent, while requireValue refuses a null payload.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ValueNode extends TreeNode {
    private Object value;

    public ValueNode(@Nullable Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Nullable
    public Object getValue() {
        return this.value;
    }

    public void setValue(@Nullable Object value) {
        // Changing the value fires no tree event; listeners learn of it only if fireChanged is
        // called afterwards.
        this.value = value;
    }

    @NotNull
    public Object requireValue() {
        // A null value is rejected rather than returned.
        Object value = this.value;
        if (value == null) {
            throw new IllegalStateException("value is null");
        }
        return value;
    }
}
