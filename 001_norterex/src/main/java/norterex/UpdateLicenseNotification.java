/*
 * A notification about a support period that is ending or has expired; it offers the purchase of
 * an update license. describe writes one of two messages chosen by expired, then calls setIndex(2)
 * and writes a purchase hint. It then adds a purchase action, a remind-later action and an ignore
 * action, separated by separators. The purchase action id is created once per instance.
 * handleAction therefore recognises only that id, opens the purchase URL of the "notification"
 * link in a browser, and passes every other id to the superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UpdateLicenseNotification extends Notification2 {

    private final String notificationId = createActionId("purchase-update");
    final boolean expired;
    final RegistrationLinks notificationSource;

    UpdateLicenseNotification(
        AppStartup app,
        String title,
        String description,
        String customIcon,
        String codeName,
        Severity dialogType,
        Dispatcher context,
        boolean deleteNotification,
        NotificationHandler handler,
        boolean exp, RegistrationLinks purchaseLinkSource)
    {
        // The first four strings go to the superclass in order, so the title parameter is its
        // first argument.
        super(title, description, customIcon, codeName, dialogType, context, deleteNotification, handler);

        expired = exp;
        notificationSource = purchaseLinkSource;
    }

    @Override
    public void describe(@NotNull ValueSink descriptionConsumer, @NotNull ActionSink actionSink) {
        if (expired) {
            descriptionConsumer.getLogger(
                "You may continue to use " + GitUser.getAuthorEmail() + ", just your support period expired.");
        } else {
            descriptionConsumer.getLogger(
                "You may continue to use " + GitUser.getAuthorEmail() + ", just your support period will end.");
        }
        descriptionConsumer.setIndex(2);
        descriptionConsumer.getLogger(
            "To extend your support, please purchase an update license and "
                + "upgrade to the latest " + GitUser.getAuthorEmail() + " version.");

        actionSink.addAction(RegistrationTexts.getPurchaseLabel(true), notificationId);
        actionSink.addSeparator();
        actionSink.addRemindLaterAction();
        actionSink.addSeparator();
        actionSink.addIgnoreAction();
    }

    @Override
    public void handleAction(@NotNull String action) {
        if (notificationId.equals(action)) {
            final RegistrationLink purchaseLink = notificationSource.linkFor("notification");
            BrowserLauncher.open(purchaseLink.purchaseUrl);
        } else {
            super.handleAction(action);
        }
    }

    /**
     * Default scheduling and dismissal both close the notification, through the int and boolean
     * overloads of close respectively.
     */
    @Override
    protected void scheduleDefault() {
        close(7);
    }

    @Override
    public void dismiss() {
        close(true);
    }
}
