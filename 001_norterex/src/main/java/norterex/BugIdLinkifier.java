/*
 * Splits a text into plain pieces and links by running every link pattern of every settings group
 * over it. It then sends the pieces to a LinkifierSink in ItemComparator order. A match that
 * starts at or before the end of an already emitted link is dropped, so links never overlap.
 */
package norterex;

import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/** Linkifies bug-ids. */
public final class BugIdLinkifier {
	private final Settings settings;

	public BugIdLinkifier(@NotNull Settings settings) {
		this.settings = settings;
	}
	public void linkify(@NotNull String str, @NotNull LinkifierSink messageSink2) {
		// collect the matches of all link patterns
		var preparedRepoStatusPairs = new TreeSet<RepoStatusPair>(new ItemComparator(this));
		for (var group : (Iterable<ProjectTemplate>) settings.getGroups()){
			for (var repo : (List<LinkPattern>) group.getEntries()) {
				var statuses = (List<LinkMatch>) repo.getIdentity().compile(str);
				for (var status : statuses) {
					preparedRepoStatusPairs.add(new RepoStatusPair(repo, status));
				}
			}
		}
		// Holds the inclusive end index of the last emitted link; starting at -1 makes the first
		// plain piece begin at index 0.
		var last = -1;
		String str2;
		for (var pair : preparedRepoStatusPairs) {
			var status = pair.status;
			// intersection check
			if (status.getStart() <= last) {
				continue;
			}
			// before matched text
			emitPlainText(str.substring(last+ 1, status.getStart()), messageSink2);
			// link text
			if (pair.repo.getNote() != null) {
				str2 = pair.repo.getNote().replace("%BUGID%", status.getBugId());
			} else {
				// getEnd is inclusive, hence the + 1. For example, "see BUG-12 now" with start 4
				// and end 9 emits "see ", then the link "BUG-12", then " now".
				str2 = str.substring(status.getStart(), status.getEnd() + 1);
			}

			// link with its target
			messageSink2.showWithAction(str2, pair.repo.getSha().replace("%BUGID%", status.getBugId()));
			last = status.getEnd();
		}
		// remaining text
		if (last - 1 < str.length()) {
			emitPlainText(str.substring(last + 1, str.length()), messageSink2);
		}
	}
	private static void emitPlainText(@NotNull String str, @NotNull LinkifierSink messageSink2) {
		if (str.length() == 0) {
			return;
		}
		messageSink2.show(str);
	}
}
