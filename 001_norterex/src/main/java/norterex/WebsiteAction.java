/*
 * Action that opens the application's website in a browser through BrowserOpenTask. create sets
 * its text and description, both built once from the application name in the static initializer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class WebsiteAction extends BrowserOpenTask {
    public static final String TITLE;
    private static final String DESCRIPTION;

    public static Action create(final ShellScope conflictHandler) {
        final Action a = new WebsiteAction(conflictHandler);
        a.setText(WebsiteAction.TITLE);
        a.setDescription(WebsiteAction.DESCRIPTION);
        return a;
    }

    public WebsiteAction(@NotNull final ShellScope conflictHandler) {
        super(null, "https://www.vendor-site.example/product", "Open Browser", conflictHandler);
        if (conflictHandler == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", 0));
        }
    }

    static {
        // The title is the application name followed by " Website"; an application named Foo gives
        // "Foo Website".
        TITLE = AppInfo.getName() + " Website";
        DESCRIPTION = "Open the " + AppInfo.getName() + " website.";
    }
}
