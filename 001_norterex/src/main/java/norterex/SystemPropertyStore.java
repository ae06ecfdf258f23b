/*
 * Loads property definitions from a tab-separated resource into typed Property objects, lets
 * callers override their values, publishes edits to the JVM, and writes the result to a properties
 * file. A typical sequence is load, then collectProperties to get a list with saved markers reset,
 * then updateChangeFlags after edits, then save. Alongside the typed properties it keeps a map of
 * raw name-value pairs and a set of keys to drop, both merged into the file by save. It also
 * reports deprecated properties that are currently set, through a notification.
 */
package norterex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SystemPropertyStore {
    
    private static final Logger2 log = Log.getLogger("properties");
    
    /**
     * Snapshot of system property names taken in the constructor; isSetInSystem reads only this
     * snapshot, so properties set later are not seen.
     */
    private final Set systemPropertyNames = new HashSet();
    /**
     * Raw entries keyed by full name, written to the file by save unless a typed property owns the
     * key.
     */
    private final Map values = new HashMap();
    /**
     * Typed properties by unprefixed key, filled by readProperties.
     */
    private final Map properties = new HashMap();
    /**
     * Prefixed keys that save strips from the output last, so their removal wins over both earlier
     * loops.
     */
    private final Set removedKeys = new HashSet();
    private final Path file;
    
    public SystemPropertyStore(Path systemPropertiesFile) {
        file = systemPropertiesFile;
        systemPropertyNames.addAll(System.getProperties().stringPropertyNames());
    }
    
    public String getValue(String name) {
        return (String)values.get(name);
    }
    
    public void setValue(String name, String value) {
        values.put(name, value);
    }
    
    public void removeValue(String name) {
        values.remove(name);
    }

    public void putIfAbsent(String name, String value) {
        values.putIfAbsent(name, value);
    }
    
    /**
     * The stream is chosen from the class name. A missing file is treated as no definitions; other
     * I/O errors are logged and loading stops, leaving any properties read so far in the map.
     */
    public void load() {
        try(InputStream stream =
                SystemPropertyStore.class.getName().endsWith(".ScProperties") ?
                Files.newInputStream(Paths.get(".build/system-properties")) :
                getClass().getResourceAsStream("system-properties")) {
            readProperties(Assertions.requireNotNull(stream));
        } catch(NoSuchFileException unused) {
            // No system properties defined
        } catch(IOException ex) {
            log.error(ex.getMessage(), ex);
        }
    }
    
    /**
     * Re-runs initialize, so system property dependencies are looked up again and may replace the
     * given value. An unknown key is ignored; a key of another type throws BugException outside
     * release builds and is ignored in release.
     */
    public void setBooleanProperty(final @NotNull String key, final boolean value) {
        final Property property = (Property)properties.get(key);
        if(property instanceof BooleanProperty) {
            final BooleanProperty booleanProperty = (BooleanProperty)property;
            booleanProperty.initialize(value);
        }else if(property != null && !DebugFlags.isRelease()) {// non-release throw BugException/else ignore
            throw new BugException();
        }
    }
    
    public void setIntegerProperty(final @NotNull String key, final int value) {
        final Property property = (Property)properties.get(key);
        if(property instanceof IntegerProperty) {
            IntegerProperty integerProperty = (IntegerProperty)property;
            // Out-of-range values are rejected instead of clamped: with min 0 and max 100, a value
            // of 150 throws outside release and is dropped in release.
            if(value < integerProperty.min || value > integerProperty.max) {
                if(!DebugFlags.isRelease())
                    throw new BugException(); // non-release throw BugException/release ignore
                return;
            }
            integerProperty.initialize(value);
        }else if(property != null && !DebugFlags.isRelease()) {// non-release throw BugException/else ignore
            throw new BugException();
        }
    }
    
    /**
     * Same rules as setBooleanProperty; initialize may then reset a value that falls outside a
     * restricted list.
     */
    public void setStringProperty(final @NotNull String key, final @NotNull String value) {
        final Property property = (Property)properties.get(key);
        if(property instanceof StringProperty) {
            final StringProperty stringProperty = (StringProperty)property;
            stringProperty.initialize(value);
        }else if(property != null && !DebugFlags.isRelease()) {// non-release throw BugException/else ignore
            throw new BugException();
        }
    }
    
    /**
     * Sorted by key; "debug." keys are left out unless the debug menu is enabled. Marking each as
     * saved makes the returned list the baseline that updateChangeFlags compares against.
     */
    public ObservableList collectProperties() {
        ObservableList newProperties = new ObservableList();
        @SuppressWarnings("unchecked") Collection<Property> unsortedValues = properties.values();
        final List<Property> values = CollectionUtils.sortedCopy(unsortedValues, Comparator.<Property, String>comparing(p -> p.getKey()));
        for(Property property : values) {
            if(property.getKey().startsWith("debug.") && !DebugFlags.isDebugMenuEnabled())
                continue;
            newProperties.add(property);
        }
        for(Property property : (Iterable<Property>)newProperties) {
            property.markSaved();
        }
        return newProperties;
    }
    
    /**
     * Both flags are cleared first, then set from the given list: changed if any property differs
     * from its saved value, changedSystem if any such property returns true from publishToSystem.
     * Changed properties that are neither applied nor local are pushed into System properties as a
     * side effect, and the saved markers are not reset here.
     */
    public void updateChangeFlags(List properties, final BooleanFlag changed, final BooleanFlag changedSystem) {
        changed.setValue(false);
        changedSystem.setValue(false);
        for(Property property : (List<Property>)properties) {
            if(property.hasUnsavedChanges()) {
                changed.setValue(true);
                if(property.publishToSystem())
                    changedSystem.setValue(true);
            }
        }
    }
    
    public void save() {
        final Properties result = new SortedProperties();
        // Example: with prefix p, a raw entry p.foo is skipped when a typed property foo exists,
        // since the second loop decides it; any other raw entry is copied as is.
        final String prefix = SystemProperties.getPrefix() + ".";
        for(Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)values.entrySet()) {
            final String key = entry.getKey();
            if(key.startsWith(prefix) && properties.containsKey(key.substring(prefix.length())))
                continue; // property is written in next loop
            result.put(key, entry.getValue());
        }
        for(Map.Entry<String, Property> entry : (Set<Map.Entry<String, Property>>)properties.entrySet()) {
            final Property property = entry.getValue();
            final String key = toPropertyKey(entry.getKey());
            // Only modified, non-local properties are written; otherwise any raw entry for the
            // same key is removed, so unmodified values never reach the file.
            if(property.isModified() && !property.isLocal()) {
                result.put(key, property.valueAsString());
            }else{
                result.remove(key);
            }
            // Dependency keys other than the property's own are removed, e.g. for foo with
            // dependency bar, p.bar is dropped even if the raw map held it.
            for(String dependency : (List<String>)property.dependencies) {
                if(!property.key.equals(dependency))
                    result.remove(toPropertyKey(dependency));
            }
        }
        for(String key : (Set<String>)removedKeys) {
            result.remove(key);
        }
        log.info("writing properties file " + PathUtils.getAbsolutePath(file));
        try(final BufferedWriter writer = Files.newBufferedWriter(file)) {
            // The header comment includes the author email from GitUser; write errors are logged,
            // not rethrown.
            result.store(writer, "Written by " + GitUser.getAuthorEmail() + ". Trailing spaces might matter!");
        } catch(IOException e) {
            log.error("error writing properties file " + PathUtils.getAbsolutePath(file), e);
        }
    }
    
    /**
     * Stores the prefixed form, matching the keys save builds.
     */
    public void scheduleRemoval(final String key) {
        removedKeys.add(SystemProperties.prefixKey(key));
    }
    
    public void checkDeprecatedProperties(final NotificationService notificationService) {
        final List deprecatedProperties = findDeprecatedProperties();
        if(deprecatedProperties.isEmpty())
            return;
        // The id includes the count and the list hashCode, so a different set of deprecated keys
        // yields a different notification id.
        new DeprecatedPropertiesCheck(this,
                "deprecated-system-properties-" + deprecatedProperties.size() + "-" + deprecatedProperties.hashCode(), null,
                "Deprecated system properties are used.", Severity.WARNING, null, true, notificationService, deprecatedProperties).show();
    }
    
    private List findDeprecatedProperties() {
        String prefix = SystemProperties.getPrefix() + ".";
        final List result = new ArrayList();
        // Reads the live System properties rather than the constructor snapshot, and reports only
        // prefixed keys whose typed property is marked deprecated; the result is sorted by name.
        for(String name : System.getProperties().stringPropertyNames()) {
            if(!name.startsWith(prefix))
                continue;
            name = name.substring(prefix.length());
            final Property property = (Property)properties.get(name);
            if(property != null && property.isDeprecated())
                result.add(name);
        }
        result.sort(Comparator.naturalOrder());
        return result;
    }
    
    private void readProperties(final InputStream stream) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(
                stream, StandardCharsets.UTF_8));
        // A line with fewer than three columns aborts the load with IOException, and a line whose
        // type is not Boolean, String or Integer is skipped. Boolean lines need exactly 8 columns,
        // String and Integer lines exactly 10.
        String line = reader.readLine();
        while(line != null) {
            // tab-separated: key, type, then the type-specific columns
            final List tokens = StringUtils.split(line, "\t", false);
            if(tokens.size() < 3)
                throw new IOException("Invalid line '" + line + "'");
            final String key = (String)tokens.getFirst();
            final String type = (String)tokens.get(1);
            if("Boolean".equals(type)) {
                if(tokens.size() != 8)
                    throw new IOException("Invalid line '" + line + "' for property '" + key + "'");
                // Boolean column order: initial value, label, dependencies, then three flags; each
                // of these flags must be non-empty.
                final boolean initialValue = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(2), true));
                final String label = StringEscapes.unescape((String)tokens.get(3));
                final List dependencies2 = splitValues(key, (String)tokens.get(4));
                final boolean local2 = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(5), true));
                final boolean applied = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(6), true));
                final boolean readOnly2 = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(7), true));
                properties.put(key, new BooleanProperty(key, label, initialValue, isSetInSystem(key), dependencies2, local2, applied, readOnly2));
            }else if("String".equals(type)) {
                if(tokens.size() != 10)
                    throw new IOException("Invalid line '" + line + "' for property '" + key + "'");
                final String initialValue = StringEscapes.unescape((String)tokens.get(2));
                final List allowedValues = parseStringList((String)tokens.get(3));
                final boolean restricted = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(4), true));
                final String label = StringEscapes.unescape((String)tokens.get(5));
                final List dependencies5 = splitValues(key, (String)tokens.get(6));
                final boolean local5 = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(7), true));
                final boolean applied = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(8), true));
                final boolean readOnly4 = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(9), true));
                properties.put(key, new StringProperty(
                        key, label, initialValue, allowedValues, restricted, isSetInSystem(key), dependencies5, local5, applied, readOnly4));
            }else if("Integer".equals(type)) {
                if(tokens.size() != 10)
                    throw new IOException("Invalid line '" + line + "' for property '" + key + "'");
                final int initialValue = Assertions.requireNotNull(parseInteger(key, (String)tokens.get(2), true));
                final Integer min = parseInteger(key, (String)tokens.get(3), false);
                final Integer max = parseInteger(key, (String)tokens.get(4), false);
                final String label3 = StringEscapes.unescape((String)tokens.get(5));
                // An empty min becomes 0 and an empty max becomes Integer.MAX_VALUE; the initial
                // value is mandatory.
                final int min2 = min == null ? 0 : min;
                final int max2 = max == null ? Integer.MAX_VALUE : max;
                final List dependencies6 = splitValues(key, (String)tokens.get(6));
                final boolean local6 = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(7), true));
                final boolean applied = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(8), true));
                final boolean readOnly6 = Assertions.requireNotNull(parseBoolean(key, (String)tokens.get(9), true));
                properties.put(key, new IntegerProperty(
                        key, label3, initialValue, min2, max2, isSetInSystem(key), dependencies6, local6, applied, readOnly6));
            }
            line = reader.readLine();
        }
    }
    
    /**
     * Unescapes the whole column before splitting on commas; the returned list cannot be modified.
     */
    private List parseStringList(final String line) {
        return Collections.unmodifiableList(StringUtils.split(StringEscapes.unescape(line), ",", false));
    }
    
    private boolean isSetInSystem(final String key) {
        return systemPropertyNames.contains(toPropertyKey(key));
    }
    
    /**
     * Empty input returns null, or throws when mandatory; non-numeric text such as "12a" throws
     * IOException wrapping the NumberFormatException.
     */
    private @Nullable Integer parseInteger(final String key, final String value, final boolean mandatory) throws IOException {
        if(StringUtils.emptyToNull(value) == null) {
            if(mandatory)
                throw new IOException("Mandatory int for property '" + key + "' not found.");
            return null;
        }
        try {
            return Integer.parseInt(value);
        } catch(NumberFormatException e) {
            throw new IOException(e);
        }
    }
    
    /**
     * Boolean.valueOf treats only "true" in any case as true, so "yes" or "1" parse as false.
     */
    private @Nullable Boolean parseBoolean(final String key, final String value, final boolean mandatory) throws IOException {
        if(StringUtils.emptyToNull(value) == null) {
            if(mandatory)
                throw new IOException("Mandatory boolean for property '" + key + "' not found.");
            return null;
        }
        return Boolean.valueOf(value);
    }
    
    static String toPropertyKey(final String key) {
        return SystemProperties.prefixKey(key);
    }
    
    /**
     * Puts the property's own key first, then each listed dependency, e.g. key a with column "b,
     * c" gives [a, b, c]; the initialize methods walk this list in reverse, so the key itself is
     * consulted last.
     */
    private static List splitValues(final String key, final String dependencies) {
        final List result = new ArrayList();
        result.add(key);
        for(String dependency : StringUtils.tokenize(dependencies, ", ")) {
            result.add(dependency);
        }
        return result;
    }
}
