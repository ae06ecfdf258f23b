/*
 * Notification shown after a detected tag-grouping config was saved. describe writes the pattern
 * description and feature name, setIndex(2), then a sentence whose link comes from
 * setPath(configLink), and offers Use as Detected, Adjust Configuration and a close action. Both
 * custom actions dismiss the notification; Adjust Configuration then registers the
 * RepositoryHandle with TaskDispatcher, and other keys go to Notification2.
 * GroupConfigDetector.createNotifyingSaver fills patternName with the suggest description,
 * configLink with its id and configurer with its handle.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TagGroupingDetectedNotification extends Notification2 {

    final String patternName;

    final String configLink;

    final RepositoryHandle configurer;

    TagGroupingDetectedNotification(String id, String icon, String info, Severity severity, Dispatcher dispatcher, boolean visible, NotificationHandler customHandler, String patternName, String configLink, RepositoryHandle configurer) {
        super(id, icon, info, severity, dispatcher, visible, customHandler);
        this.patternName = patternName;
        this.configLink = configLink;
        this.configurer = configurer;
    }

    @Override
    public void describe(@NotNull ValueSink message, @NotNull ActionSink actions) {
        message.getLogger("A significant amount of tags matching the " + this.patternName + " have been detected for this repository and the " + TagGroupingNames.getFeatureName() + " feature in the Log Graph has been configured for this pattern now.");
        message.setIndex(2);
        message.getLogger("The configuration can be adjusted using ");
        message.setPath(this.configLink);
        message.getLogger(".");
        actions.addAction("Use as Detected", "close");
        actions.addSeparator();
        actions.addAction("Adjust Configuration", "config");
        actions.addSeparator();
        actions.addCloseAction();
    }

    @Override
    public void handleAction(@NotNull String actionKey) {
        if ("close".equals(actionKey)) {
            dismiss();
        } else if ("config".equals(actionKey)) {
            dismiss();
            TaskDispatcher.register(this.configurer);
        } else {
            super.handleAction(actionKey);
        }
    }
}
