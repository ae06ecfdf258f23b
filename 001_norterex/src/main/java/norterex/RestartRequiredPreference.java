/*
 * A notification saying that changed preferences apply only after a restart. describe writes that
 * message and adds one action whose label reads Restart or Exit depending on whether a launcher
 * was found. Both labels share the action id "restart", so handleAction calls AppRestarter.check
 * either way, and its restart task exits even without a launcher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RestartRequiredPreference extends Notification2 {
    final AppRestarter restarter;

    RestartRequiredPreference(
        AppRestarter restarter,
        String id,
        String title,
        String description,
        String customIcon,
        Severity severity,
        Dispatcher dispatcher,
        boolean flush,
        NotificationHandler service
    ) {
        super(id, title, description, customIcon, severity, dispatcher, flush, service);
        this.restarter = restarter;
    }

    @Override
    public void describe(@NotNull ValueSink sink, @NotNull ActionSink actionSink) {
        final String appName = GitUser.getAuthorEmail();
        sink.getLogger("Some preferences options have been changed "
            + "which will only be applied after restarting "  + appName + ".");
        if (restarter.isEnabled()) {
            actionSink.addAction("Restart " + appName, "restart");
        } else {
            actionSink.addAction("Exit " + appName, "restart");
        }
    }

    @Override
    public void handleAction(@NotNull String action) {
        if (action.equals("restart"))
            restarter.check();
    }
}
