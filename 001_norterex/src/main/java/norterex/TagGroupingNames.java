package norterex;

/**
 * <p/>
 * Central location to define the names used for the {@link TagGroupingConfig}
 * feature.
 */
public class TagGroupingNames {

    /**
     * The base name from which the other labels derive.
     */
    public static String getFeatureName() {
        return "Tag-Grouping";
    }

    public static String getEncodedName() {
        return UiStrings.ellipsize(getFeatureName());
    }

    public static String getViewMenuLabel() {
        // "View|" prefixes the menu path for the view menu entry.
        return "View|" + UiStrings.ellipsize(getFeatureName());
    }

    public static String getConfigureLabel() {
        return "Configure " + getFeatureName();
    }
}
