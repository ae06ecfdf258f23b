/*
 * Wraps a WorkflowPath as a GraphItem. Two wrappers are equal and hash the same exactly when their
 * wrapped paths are equal, so they work as hash keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ValueWrapper implements GraphItem
{
    private final WorkflowPath value;

    public ValueWrapper(@NotNull WorkflowPath value)
    {
        this.value = value;
    }

    @Override
    @NotNull
    public WorkflowPath getPayload()
    {
        return this.value;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only another ValueWrapper can be equal; the instanceof check also returns false for
        // null.
        if (!(obj instanceof ValueWrapper)) {
            return false;
        }
        ValueWrapper wrapper = (ValueWrapper) obj;
        return this.value.equals(wrapper.value);
    }

    @Override
    public int hashCode()
    {
        return this.value.hashCode();
    }

    @NotNull
    public WorkflowPath getNonNullValue()
    {
        return this.value;
    }
}
