/*
 * Declares two announcement channels, one for quick polls and one for general announcements, and
 * groups both into one shared channel set.
 */
package norterex;

import java.util.List;

public class Announcements {
  public static final Channel pollAnnouncement = new Channel("poll", "Quick Polls (help shape NorteRex)", "Vote", "Skip this Poll");
  private static final Channel announcement = new Channel("announcements", "NorteRex-related announcements", "Open in Browser", "Ignore this Announcement");
  public static final ChannelSet all;

  static {
    all = new ChannelSet(List.of(pollAnnouncement, announcement));
  }
}
