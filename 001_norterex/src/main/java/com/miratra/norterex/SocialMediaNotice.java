/*
 * Notification listing six social media entries, each with a label, an action id and a short
 * description. handleAction maps each id to a browser page through BrowserLauncher and passes
 * other ids to the inherited handler. Remind-later and close actions come last, and
 * scheduleDefault postpones with a period of 7.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.BrowserLauncher;
import norterex.Dispatcher;
import norterex.NotificationHandler;
import norterex.Notification2;
import norterex.Severity;
import norterex.ValueSink;

class SocialMediaNotice extends Notification2 {
  SocialMediaNotice(String id, String summary, String detail1, String detail2, Severity severity, Dispatcher dispatcher, boolean allowMuting, NotificationHandler handler) {
    super(id, summary, detail1, detail2, severity, dispatcher, allowMuting, handler);
  }

  @Override
  public void describe(@NotNull ValueSink sink, @NotNull ActionSink actions) {
    sink.getLogger("Follow us on your favorite social media platforms to receive news, learn about features or influence future versions of NorteRex with your requests and feedback!");
    sink.setIndex(2);
    sink.setIndex(2);
    // Every entry follows the same sequence: setFlag(false), then setPair(label, id), then the
    // description text. setIndex(1) comes before each later entry.
    sink.setFlag(false);
    // Ids are case-sensitive. "X" here must match case "X" in the switch, while the other ids are
    // lowercase on both sides.
    sink.setPair("X", "X");
    sink.getLogger(": news, polls, discussions");
    sink.setIndex(1);
    sink.setFlag(false);
    sink.setPair("Bluesky", "bluesky");
    sink.getLogger(": news, polls, discussions");
    sink.setIndex(1);
    sink.setFlag(false);
    sink.setPair("Mastodon", "mastodon");
    sink.getLogger(": news, polls, discussions");
    sink.setIndex(1);
    sink.setFlag(false);
    sink.setPair("Facebook", "facebook");
    sink.getLogger(": news");
    sink.setIndex(1);
    sink.setFlag(false);
    sink.setPair("YouTube", "youtube");
    sink.getLogger(": tutorial and expert videos");
    sink.setIndex(1);
    sink.setFlag(false);
    sink.setPair("UserEcho", "userecho");
    sink.getLogger(": improvement ideas, discussions");
    actions.addRemindLaterAction();
    actions.addSeparator();
    actions.addCloseAction();
  }

  @Override
  public void handleAction(@NotNull String action) {
    // A string switch compares with equals, so an id added in describe without a matching case
    // falls to default and reaches super.handleAction.
    switch (action) {
      case "bluesky":
        BrowserLauncher.open("https://bsky.example/profile/product");
        break;
      case "X":
        BrowserLauncher.open("https://x.example/product");
        break;
      case "mastodon":
        BrowserLauncher.open("https://mastodon.example/@product");
        break;
      case "facebook":
        BrowserLauncher.open("https://facebook.example/product/");
        break;
      case "youtube":
        BrowserLauncher.open("https://youtube.example/product");
        break;
      case "userecho":
        BrowserLauncher.open("https://feedback.example/");
        break;
      default:
        super.handleAction(action);
    }
  }

  @Override
  protected void scheduleDefault() {
    // A fixed period on every postponement, unlike the doubling period kept in preferences by
    // BundledGitNotice.
    this.close(7);
  }
}
