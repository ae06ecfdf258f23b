/*
 * Static helpers that read and write typed values on a PrefsNode: paths, dates, enums, integers,
 * booleans, doubles and string collections. Absence is represented by a missing key: the put
 * methods that accept null remove the key, and the nullable getters return null when the key is
 * missing. Paths are converted to and from text through the SettingsOwner that SettingsSection
 * links to the node, so stored text can be relative to that owner, with an extra ".absolute" entry
 * as a fallback. Collections live in a named PrefsGroup, where each entry holds one string under
 * the empty key.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigUtils {
    @NotNull
    public static List readValues(PrefsGroup group) {
        List result = group.readAll(new PartReader() {

            @Override
            public String fromPart(@NotNull PrefsNode part) {
                return part.getString("", null);
            }

        });
        // Enforces the @NotNull return contract at run time in case readAll returns null.
        if (result == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return result;
    }

    /**
     * Links the owner to the node through SettingsSection. getOwner later reads it back so that
     * paths can be converted to and from text relative to it.
     */
    public static void setOwner(PrefsNode prefs, SettingsOwner owner) {
        SettingsSection.setOwner(prefs, owner);
    }

    @Nullable
    public static Path getPath(String key, PrefsNode prefs) {
        String value = prefs.getString(key, null);
        if (value == null) {
            return null;
        }

        // The default is the stored text itself, so a missing ".absolute" entry makes both strings
        // equal.
        String absolute = prefs.getString(key + ".absolute", value);
        final SettingsOwner owner = getOwner(prefs);

        // With no separate absolute entry, the default makes both values equal, so the stored text
        // is resolved through the owner with no fallback.
        if (Objects.equals(value, absolute)) {
            return owner != null ? owner.toPath(value) : PathUtils.toPathOrNull(value);
        }

        Path path = owner != null ? owner.toPath(value) : PathUtils.toPathOrNull(value);

        // When the fallback does not exist either, the resolved path is returned as it is, even if
        // null or missing.
        if (absolute != null && (path == null || !PathUtils.existsNoFollowLinks(path))) {
            Path absolutePath = PathUtils.toPathOrNull(absolute);
            if (absolutePath != null && PathUtils.existsNoFollowLinks(absolutePath)) {
                path = absolutePath;
            }
        }

        return path;
    }

    /**
     * Removes any old ".absolute" entry first, so a stale one cannot outlive a new value or a
     * removal. Stores the display text, which is owner-relative when an owner is set. It adds
     * ".absolute" only for an absolute path whose absolute text differs from the stored text,
     * which is how getPath tells the two cases apart.
     */
    public static void putPath(String key, @Nullable Path path, PrefsNode prefs) {
        String absolutePathKey = key + ".absolute";

        prefs.remove(absolutePathKey);

        if (path != null) {
            final SettingsOwner owner = getOwner(prefs);
            String value;
            if (owner != null) {
                value = owner.toDisplayString(path);
            } else {
                value = path.toString();
            }
            prefs.putString(key, value);

            if (path.isAbsolute()) {
                String absolutePath = PathUtils.getAbsolutePath(path);
                if (!Objects.equals(value, absolutePath)) {
                    prefs.putString(absolutePathKey, absolutePath);
                }
            }
        } else {
            prefs.remove(key);
        }
    }

    @Nullable
    public static Date getDate(String key, PrefsNode prefs) {
        long time = prefs.getLong(key, 0);
        return time > 0 ? new Date(time) : null;
    }

    /**
     * Stores the milliseconds since the epoch; null removes the key. A date at or before the epoch
     * is written but getDate reads it back as null.
     */
    public static void putDate(String key, @Nullable Date date, PrefsNode prefs) {
        if (date != null) {
            prefs.putLong(key, date.getTime());
        } else {
            prefs.remove(key);
        }
    }

    /**
     * Clears the caller's collection and refills it from the named group, leaving it empty when no
     * such group exists. Returns the same instance it was given.
     */
    public static Collection readCollection(String groupName, Collection result, PrefsNode prefs) {
        PrefsGroup group = prefs.findGroup(groupName);
        result.clear();

        if(group != null)
            result.addAll(readValues(group));

        return result;
    }

    /**
     * Creates the group if it is missing; writeAll then fills it from the values.
     */
    public static void writeCollection(String groupName, Collection values, PrefsNode prefs) {
        writeValues(values, prefs.getOrAddGroup(groupName));
    }

    /**
     * Each value becomes one entry holding its string under the empty key, which readValues reads
     * back. A value that is not a String makes the cast throw ClassCastException.
     */
    public static void writeValues(Collection values, PrefsGroup group) {
        group.writeAll(values, new PartWriter() {

            @Override
            public void toPart(@NotNull Object value, @NotNull PrefsNode part) {
                part.putString("", (String)value);
            }

        });
    }

    /**
     * A null value removes the key instead of storing anything.
     */
    public static void putString(String key, @Nullable String value, PrefsNode prefs) {
        if (value != null) {
            prefs.putString(key, value);
        } else {
            prefs.remove(key);
        }
    }

    @NotNull
    public static FieldConstants getEnum(
            @NotNull String key,
            @NotNull FieldConstants defaultValue,
            @NotNull Class type,
            @NotNull PrefsNode prefs) {
        if (key == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (defaultValue == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (type == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }
        if (prefs == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        }

        return getEnum(key, defaultValue, FieldConstants.getConstants(type), prefs);
    }

    @NotNull
    public static FieldConstants getEnum(
            @NotNull String key,
            @NotNull FieldConstants defaultValue,
            @NotNull List constants,
            @NotNull PrefsNode prefs) {
        if (key == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (defaultValue == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }
        if (constants == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }
        if (prefs == null) {
            throw new IllegalArgumentException("Argument 3 for @NotNull parameter must not be null");
        }

        String value = prefs.getString(key, null);
        if (value != null) {
            for (final Iterator iterator = constants.iterator(); iterator.hasNext();) {
                FieldConstants constant = (FieldConstants)iterator.next();

                if (constant.getName().equals(value)) {
                    if (constant == null) {
                        throw new IllegalStateException("@NotNull method must not return null");
                    }
                    return constant;
                }
            }
        }

        if (defaultValue == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return defaultValue;
    }

    /**
     * Stores the constant's getName text, which getEnum matches against; a null constant removes
     * the key.
     */
    public static void putEnum(
            @NotNull String key,
            @Nullable FieldConstants constant,
            @NotNull PrefsNode prefs) {
        if (key == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (prefs == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }

        putString(key, constant != null ? constant.getName() : null, prefs);
    }

    @Nullable
    public static Integer getInteger(@NotNull String key, @NotNull PrefsNode prefs) {
        if (key == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (prefs == null) {
            throw new IllegalArgumentException("Argument 1 for @NotNull parameter must not be null");
        }

        return (Integer)prefs.read(new TransactionCallback(){

            @Nullable
            @Override
            public Object run() {
                return prefs.hasKey(key) ? prefs.getInt(key, 0) : null;
            }

        });
    }

    /**
     * Stored as an int; null removes the key so that getInteger returns null.
     */
    public static void putInteger(@NotNull String key, @Nullable Integer value, @NotNull PrefsNode prefs) {
        if (key == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        if (prefs == null) {
            throw new IllegalArgumentException("Argument 2 for @NotNull parameter must not be null");
        }

        if (value != null) {
            prefs.putInt(key, value);
        } else {
            prefs.remove(key);
        }
    }

    @Nullable
    public static Boolean getBoolean(String key, PrefsNode prefs) {
        return prefs.hasKey(key) ? prefs.getBoolean(key, false) : null;
    }

    /**
     * A null Boolean removes the key, matching getBoolean's null for absence.
     */
    public static void putBoolean(String key, @Nullable Boolean booleanObject, PrefsNode prefs) {
        if (booleanObject != null) {
            prefs.putBoolean(key, booleanObject);
        } else {
            prefs.remove(key);
        }
    }

    /**
     * Keeps only values that differ from the default. A value equal to def removes the key, so
     * later reads fall back to the default. Example: value true with def false stores true; value
     * false with def false removes the key.
     */
    public static void putBooleanIfChanged(String key, boolean value, boolean def, PrefsNode prefs) {
        if (value != def) {
            prefs.putBoolean(key, value);
        } else {
            prefs.remove(key);
        }
    }

    /**
     * Doubles are kept as text. Both a missing key and text that Double.parseDouble rejects, such
     * as "abc", return def.
     */
    public static double getDouble(String key, double def, PrefsNode prefs) {
        String str = prefs.getString(key, null);
        if (str != null) {
            try {
                return Double.parseDouble(str);
            } catch (NumberFormatException ex) {
                return def;
            }
        }
        return def;
    }

    /**
     * Double.toString produces text that Double.parseDouble turns back into the same double, so
     * getDouble restores the exact value.
     */
    public static void putDouble(String key, double value, PrefsNode prefs) {
        prefs.putString(key, Double.toString(value));
    }

    @SuppressWarnings("unchecked")
    public static List getPaths(PrefsNode prefs, String key) {
        return getPaths(prefs, key, new ArrayList());
    }

    @SuppressWarnings("unchecked")
    public static List getPaths(PrefsNode prefs, String key, List result) {
        final Collection repositoryNames = readCollection(key, new ArrayList(), prefs);
        SettingsOwner owner = getOwner(prefs);

        result.clear();

        for (final String name : (List<String>) repositoryNames) {
            if(name == null)
                continue;

            Path repositoryPath = owner != null ? owner.toPath(name) : PathUtils.toPathOrNull(name);
            if(repositoryPath != null)
                result.add(repositoryPath);

        }

        return result;
    }

    @SuppressWarnings("unchecked")
    public static void writePaths(
            String key,
            @SuppressWarnings("rawtypes") Collection paths,
            PrefsNode prefs) {
        SettingsOwner owner = getOwner(prefs);
        List result = new ArrayList(paths.size());
        for (final Path path : (Collection<Path>)paths) {
            String str;
            if (path != null) {
                str = owner != null ? owner.toDisplayString(path) : path.toString();
            } else {
                str = null;
            }
            result.add(str);
        }

        writeCollection(key, result, prefs);
    }

    @Nullable
    private static SettingsOwner getOwner(PrefsNode prefs) {
        return SettingsSection.getOwner(prefs);
    }
}
