/*
 * Common base for typed settings: it holds the key, label and flags, and leaves value formatting
 * and modified and saved tracking to subclasses. publishToSystem copies a value into the JVM
 * system properties under the prefixed key so running code sees the change.
 */
package norterex;

import java.util.List;

import com.miratra.core.prop.ConfigProperty;

public abstract class Property {
    
    final String key;
    private final String label;
    private final boolean local;
    /**
     * Names whose system properties feed the value; in lists built by SystemPropertyStore the
     * property's own key comes first.
     */
    final List dependencies;
    private final boolean applied;
    private final boolean readOnly;
    private final boolean deprecated;
    
    protected abstract String valueAsString();
    
    public abstract boolean isModified();
    
    abstract void markSaved();
    
    abstract boolean hasUnsavedChanges();
    
    protected Property(String key, String label, boolean local, List dependencies, boolean applied, boolean readOnly, boolean deprecated) {
        this.key = key;
        this.label = label;
        this.local = local;
        this.dependencies = dependencies;
        this.applied = applied;
        this.readOnly = readOnly;
        this.deprecated = deprecated;
    }
    
    @Override
    public String toString() {
        return key;
    }
    
    public String getKey() {
        return key;
    }
    
    public String getDisplayValue() {
        return valueAsString();
    }
    
    public boolean isLocal() {
        return local;
    }
    
    public boolean isApplied() {
        return applied;
    }
    
    public boolean isReadOnly() {
        return readOnly;
    }
    
    public boolean isDeprecated() {
        return deprecated;
    }
    
    /**
     * Returns true without publishing when applied is set; otherwise writes the value to System
     * properties unless local, clears the ConfigProperty cache so cached reads pick up the new
     * value, and returns false. updateChangeFlags sets changedSystem only on a true result.
     */
    protected boolean publishToSystem() {
        if(applied)
            return true;
        final String propKey = SystemPropertyStore.toPropertyKey(key);
        if (!local) {
            final String value = valueAsString();
            System.getProperties().put(propKey, value);
            ConfigProperty.resetCache();
        }
        return false;
    }
    
    public String getLabel() {
        return label;
    }
}
