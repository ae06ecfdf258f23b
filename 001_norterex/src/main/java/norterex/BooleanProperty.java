/*
 * Boolean setting that tracks three values: the initial value resolved at construction or by a
 * later initialize call, the current value edited through setValue, and the value captured by
 * markSaved. isModified compares the current value with the initial one, and hasUnsavedChanges
 * compares it with the saved one.
 */
package norterex;

import java.util.List;

public final class BooleanProperty extends Property {
    
    private final List dependencies2;
    private boolean initialValue;
    private boolean value;
    private boolean savedValue;
    
    BooleanProperty(String key, String label, final boolean initialValue, boolean local, List dependencies, boolean applied, boolean readOnly, boolean deprecated) {
        super(key, label, local, dependencies, applied, readOnly, deprecated);
        this.dependencies2 = dependencies;
        initialize(initialValue);
    }
    
    @Override
    public String valueAsString() {
        return String.valueOf(value);
    }
    
    @Override
    public boolean isModified() {
        return value != initialValue;
    }
    
    @Override
    void markSaved() {
        savedValue = value;
    }
    
    @Override
    boolean hasUnsavedChanges() {
        return value != savedValue;
    }
    
    public boolean getInitialValue() {
        return initialValue;
    }
    
    final void initialize(final boolean initialValue) {
        this.initialValue = initialValue;
        value = initialValue;
        // The list is walked in reverse and each lookup gets the running value as its fallback, so
        // entries nearer the front of the list are consulted last and their result replaces
        // earlier ones.
        List reverceCopy = CollectionUtils.reversedCopy(dependencies2);
        for(String dependency : (List<String>)reverceCopy) {
            value = SystemProperties.getBoolean(dependency, value);
        }
    }
    
    public boolean getValue() {
        return value;
    }
    
    public void setValue(final boolean value) {
        this.value = value;
    }
}
