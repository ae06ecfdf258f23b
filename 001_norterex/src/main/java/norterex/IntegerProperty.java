/*
 * Integer setting bounded by min and max, with the same initial, current and saved tracking as the
 * other property types. getDisplayValue formats the value with the default locale's integer
 * format, while valueAsString gives the plain digits used when saving or publishing.
 */
package norterex;

import java.text.DecimalFormat;
import java.util.List;

public final class IntegerProperty extends Property {
    
    final int min;
    final int max;
    private final List dependencies3;
    private int initialValue;
    private int value;
    private int savedValue;
    
    IntegerProperty(String key, String label, final int initialValue, final int min, final int max, boolean local, List dependencies, boolean applied, boolean readOnly, boolean deprecated) {
        super(key, label, local, dependencies, applied, readOnly, deprecated);
        this.dependencies3 = dependencies;
        this.min = min;
        this.max = max;
        initialize(initialValue);
    }
    
    @Override
    public String getDisplayValue() {
        // Uses grouping separators, e.g. 1234567 may show as "1,234,567" in an English locale
        // while valueAsString stays "1234567".
        return DecimalFormat.getIntegerInstance().format(value);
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
    
    public int getInitialValue() {
        return initialValue;
    }
    
    final void initialize(final int initialValue) {
        this.initialValue = initialValue;
        value = initialValue;
        // Same reverse walk as the other property types; the bounds go to every lookup, but the
        // initialValue argument itself is not clamped here.
        List reverceCopy = CollectionUtils.reversedCopy(dependencies3);
        for(String dependency : (List<String>)reverceCopy) {
            value = SystemProperties.getInt(dependency, min, max, value);
        }
    }
    
    public int getValue() {
        return value;
    }
    
    public void setValue(final int value) {
        // Clamps into range: with min 1 and max 10, setValue(15) stores 10 and setValue(-3) stores
        // 1.
        this.value = Math.max(min, Math.min(max, value));
    }
    
    public int getMin() {
        return min;
    }
    
    public int getMax() {
        return max;
    }
}
