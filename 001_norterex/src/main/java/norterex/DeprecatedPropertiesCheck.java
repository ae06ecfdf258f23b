/*
 * Notification whose description lists the deprecated property keys it was given, one per line,
 * between a header sentence and a hint on removing them;
 * SystemPropertyStore.checkDeprecatedProperties builds and shows it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DeprecatedPropertiesCheck extends Notification2 {
    
    final List deprecatedKeys;
    
    DeprecatedPropertiesCheck(SystemPropertyStore systemPropertyStore, final String notificationId, final String title, final String textTitle, final Severity severity, final Dispatcher dispatcher, final boolean autoHide, NotificationHandler notificationHandler, final List deprecatedKeys) {
        super(notificationId, title, textTitle, severity, dispatcher, autoHide, notificationHandler);
        this.deprecatedKeys = deprecatedKeys;
    }
    
    @Override
    public void describe(final @NotNull ValueSink sink, final @NotNull ActionSink actionSink) {
        sink.getLogger("Following low-level properties are used that are considered deprecated:");
        sink.setIndex(2);
        for(String key : (List<String>)deprecatedKeys) {
            sink.getLogger(key);
            sink.setIndex(1);
        }
        sink.setIndex(2);
        sink.getLogger("To get rid of this warning, remove the system property (it's most likely configured in your norterex.properties).");
    }
}
