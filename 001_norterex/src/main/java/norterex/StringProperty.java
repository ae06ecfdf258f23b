/*
 * Text setting with an optional list of allowed values; when restricted, a resolved value outside
 * that list falls back to the initial value. It keeps the same initial, current and saved tracking
 * as the other property types, comparing with Objects.equals so a null current value compares
 * without error.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class StringProperty extends Property {
    
    private final List allowedValues;
    private final boolean restricted;
    private final List dependencies4;
    private String initialValue;
    private String value;
    private String savedValue;
    
    StringProperty(String key, String label, @NotNull final String initialValue, final List allowedValues, final boolean restricted, final boolean local, final List dependencies,
                   final boolean applied, final boolean readOnly, final boolean deprecated) {
        super(key, label, local, dependencies, applied, readOnly, deprecated);
        this.allowedValues = allowedValues;
        this.restricted = restricted;
        this.dependencies4 = dependencies;
        initialize(initialValue);
    }
    
    @Override
    public String valueAsString() {
        return value;
    }
    
    @Override
    public boolean isModified() {
        return !Objects.equals(value, initialValue);
    }
    
    @Override
    void markSaved() {
        savedValue = value;
    }
    
    @Override
    boolean hasUnsavedChanges() {
        return !Objects.equals(value, savedValue);
    }
    
    public String getInitialValue() {
        return initialValue;
    }
    
    final void initialize(final @NotNull String initialValue) {
        this.initialValue = initialValue;
        value = initialValue;
        // Reverse walk as in the other types: entries nearer the front of the list are consulted
        // last and their result wins.
        List reverceCopy = CollectionUtils.reversedCopy(dependencies4);
        for(String dependency : (List<String>)reverceCopy) {
            value = SystemProperties.getString(dependency, value);
        }
        // Only a restricted property with a non-null list is checked; e.g. allowed [a, b] with a
        // resolved "c" resets the value to initialValue. The assertion requires the list to be
        // non-empty at that point, and the initial value itself is not checked against the list.
        if(allowedValues != null && restricted && !allowedValues.contains(value)) {
            Assertions.assertTrue(allowedValues.size() > 0);
            value = initialValue;
        }
    }
    
    public List getAllowedValues() {
        return allowedValues;
    }
    
    public boolean isRestricted() {
        return restricted;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(final String value) {
        // No check against allowedValues here; only initialize enforces the restriction.
        this.value = value;
    }
}
