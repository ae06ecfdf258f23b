/*
 * Shows a warning notification raised by ActivationManager's on-premise check. It states the
 * certificate's expiry date as yyyy-MM-dd and asks the user to reach the license server.
 */
package norterex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

class OutdatedLicenseNotification extends Notification2 {

    final Date expiryDate;

    OutdatedLicenseNotification(ActivationManager activationManager, String id, String title, String message, Severity severity, Dispatcher dispatcher, boolean a, NotificationHandler notificationHandler, Date expiryDate) {
        super(id, title, message, severity, dispatcher, a, notificationHandler);
        this.expiryDate = expiryDate;
    }

    @Override
    public void describe(@NotNull ValueSink sink, @NotNull ActionSink sink2) {
        // expiryDate must be non-null; the on-premise check only creates this notification after
        // confirming the license has an expiry date.
        sink.getLogger("Your license certificate will stop working on " + new SimpleDateFormat("yyyy-MM-dd").format(this.expiryDate) + ". Please connect to your company's license server as soon as possible to receive a new certificate.");
    }
}
