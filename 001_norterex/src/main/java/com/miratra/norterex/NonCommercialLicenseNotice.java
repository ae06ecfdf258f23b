/*
 * Notice that the current build will stop working under the non-commercial license on a set day.
 * It builds the text from fragments in order, adds a download action, and opens any clicked link
 * in the browser.
 */
package com.miratra.norterex;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.AppInfo;
import norterex.GitUser;
import norterex.BrowserLauncher;
import norterex.Dispatcher;
import norterex.LicenseEvent;
import norterex.Notification2;
import norterex.NotificationHandler;
import norterex.Severity;
import norterex.NorteRexBuild;
import norterex.ValueSink;

class NonCommercialLicenseNotice extends Notification2 {

    final NorteRexBuild build;

    NonCommercialLicenseNotice(NorteRexLauncher owner, String id, String summary, String message, Severity severity, Dispatcher dispatcher, boolean interactive, NotificationHandler notificationHandler, NorteRexBuild build) {
        super(id, summary, message, severity, dispatcher, interactive, notificationHandler);
        this.build = build;
    }

    @Override
    public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
        // The fragments are appended in this order, so reordering these calls changes the
        // sentence.
        sink.getLogger("This ");
        sink.getLogger(GitUser.getAuthorEmail());
        sink.getLogger(" version will stop working for the ");
        sink.setUrl("Non-Commercial License");
        sink.getLogger(" on ");
        // The expiry is formatted as a full English month name and a day with no year, because the
        // pattern is "MMMM d" and the locale is fixed to US, whatever the system locale is.
        sink.setPath(new SimpleDateFormat("MMMM d", Locale.US).format(build.getLicenseExpiry(LicenseEvent.nonCommercialLimit)));
        sink.getLogger(" (reasons are explained in ");
        sink.setPair("this blog article", "https://www.vendor.example/blog/?p=4148");
        sink.getLogger(").");
        // The build description is used as the link value for this action, and handleAction later
        // passes it to the browser.
        actions.addAction("Download New Version", build.getDescription());
    }

    @Override
    public void handleAction(@NotNull String link) {
        // Every link, whether a text link or the download action, is sent to the system browser
        // unchanged.
        BrowserLauncher.open(link);
    }

}
