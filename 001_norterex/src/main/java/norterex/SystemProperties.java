/*
 * Reads JVM system properties and environment values. The public static fields are read once,
 * during class initialization; requireNotNull makes that initialization fail if a required
 * property is absent, while file.encoding and line.separator fall back to defaults. getString,
 * getBoolean and getInt look up application settings under keys that prefixKey qualifies with the
 * current prefix. The parse helpers map missing or malformed text to the caller's default and
 * clamp integers into a range.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemProperties {

    public static final String fileEncoding=Assertions.requireNotNull(getSystemPropertyOrDefault("file.encoding", "UTF-8"));
    public static final String lineSeparator=Assertions.requireNotNull(getSystemPropertyOrDefault("line.separator", "\n"));
    public static final String osArch=Assertions.requireNotNull(getSystemProperty("os.arch"));
    public static final String osName=Assertions.requireNotNull(getSystemProperty("os.name"));
    public static final String osVersion=Assertions.requireNotNull(getSystemProperty("os.version"));
    public static final String tmpDir=Assertions.requireNotNull(getSystemProperty("java.io.tmpdir"));
    public static final String userName=Assertions.requireNotNull(getSystemProperty("user.name"));
    public static final String userHome=Assertions.requireNotNull(getSystemProperty("user.home"));
    public static final String userDir=Assertions.requireNotNull(getSystemProperty("user.dir"));

    /**
     * Read on every prefixed lookup, so setPrefix changes later lookups but not values already
     * read.
     */
    private static String prefix="miratra";

    public static String getPrefix() {
        return prefix;
    }

    public static void setPrefix(String pref) {
        prefix=pref;
    }

    @Nullable
    @Contract("_, !null -> !null")
    public static String getString(String key, @Nullable String defaultValue) {
        return getSystemPropertyOrDefault(prefixKey(key), defaultValue);
    }

    public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
        if(key==null) {
            nullFailure(0);
        }
        return getBooleanProperty(prefixKey(key), defaultValue);
    }

    public static int getInt(@NotNull String key, int min, int max, int defaultValue) {
        if(key==null) {
            nullFailure(1);
        }
        return getIntProperty(prefixKey(key), min, max, defaultValue);
    }

    public static String getSystemProperty(String name) {
        return System.getProperty(name);
    }

    @Nullable
    public static String getSystemPropertyOrDefault(String name, @Nullable String defaultStr) {
        return System.getProperty(name, defaultStr);
    }

    public static boolean getBooleanProperty(@NotNull String name, boolean defaultValue) {
        if(name==null) {
            nullFailure(2);
        }
        // The boxed defaultValue is never null, so parseBoolean returns non-null and
        // requireNotNull always passes.
        return Assertions.requireNotNull(parseBoolean(System.getProperty(name), defaultValue));
    }

    /**
     * Matching is exact and case-sensitive: only true and false are recognized, so TRUE or a null
     * name gives defaultValue.
     */
    @Nullable
    public static Boolean parseBoolean(@Nullable String name, @Nullable Boolean defaultValue) {
        Boolean result=null;
        if("true".equals(name)) {
            result=true;
        } else if("false".equals(name)) {
            result=false;
        }
        if(result!=null) {
            return result;
        }
        return defaultValue;
    }

    public static int getIntProperty(@NotNull String name, int min, int max, int defaultValue) {
        if(name==null) {
            nullFailure(3);
        }
        return Assertions.requireNotNull(parseInt(getSystemProperty(name), min, max, defaultValue));
    }

    /**
     * A null value returns defaultValue before the range asserts run. Parsing as a long clamps any
     * integer into the range from min to max, even one beyond the int range: with min 1 and max
     * 10, "25" gives 10, "-3" gives 1 and "abc" gives defaultValue. The asserts throw a
     * BugException when min is not below max, or when defaultValue fails RangeUtils.isInRange.
     */
    @Nullable
    public static Integer parseInt(@Nullable String value, int min, int max, @Nullable Integer defaultValue) {
        if(value==null) {
            return defaultValue;
        }
        Assertions.assertTrue(min<max);
        Assertions.assertTrue(defaultValue==null||RangeUtils.isInRange((long)min, (long)defaultValue, (long)max));
        try {
            long n=Long.parseLong(value);
            if(n<min) {
                return min;
            }
            if(n>max) {
                return max;
            }
            return (int)n;
        } catch(NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * With the prefix set to app, timeout becomes app.timeout, and app.timeout is returned
     * unchanged. In that second case a warning is printed to standard error when
     * DebugFlags.isRelease() is false.
     */
    public static String prefixKey(String key) {
        if(key.startsWith(prefix+".")) {
            if(!DebugFlags.isRelease()) {
                System.err.println("Property '"+key+"' already has a prefix.");
            }
            return key;
        } else return prefix+"."+key;
    }

    /**
     * Uses XDG_DATA_HOME when that environment variable is set, and otherwise userHome joined with
     * .local/share.
     */
    public static Path getDataHome() {
        String xdg_data_home=System.getenv("XDG_DATA_HOME");
        if(xdg_data_home!=null) {
            return Paths.get(xdg_data_home);
        }
        return Paths.get(userHome, ".local/share");
    }

    /**
     * The message names argument 0 whatever code is passed.
     */
    private static void nullFailure(int i) {
        String message=String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" });
        throw new IllegalArgumentException(message);
    }
}
