/*
 * Action labelled for opening a URL; on execute it runs the callback first and then launches the
 * browser.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Open URL in default browser.
 *
 */
public class OpenInBrowserAction extends Action {
    private final String url;
    @NotNull
    private final Runnable afterOpen;

    public OpenInBrowserAction(@NotNull String url, @NotNull Runnable afterOpen) {
        this.url = url;
        this.afterOpen = afterOpen;
        setText("Open in Web Browser");
    }

    @Override
    protected void execute() {
        this.afterOpen.run();
        BrowserLauncher.open(this.url);
    }
}
