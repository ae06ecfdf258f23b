/*
 * Decides which references a refs view shows from two inputs: a showTags flag persisted under
 * "std.refs.showTags", and an optional name predicate held only in memory. Changes to either input
 * are reported to registered listeners. filterRefs gathers the local head, ignored refs and remote
 * items, and also favorite refs when showTags is on or a predicate is set. It then keeps those
 * whose refName passes the predicate.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RefFilter
{
	private final ChangeNotifier listeners;
	private final Preferences settings;

	private boolean showTags;
	@Nullable
	private Predicate filter;

	public static String refName(@NotNull ReferenceItem referenceItem)
	{
		final boolean isPullRequest = referenceItem instanceof PullRequestReview;
		final CommitRef3 ref = referenceItem.getRef();
		return refKey(ref, isPullRequest);
	}

	public RefFilter(@NotNull Preferences preferences)
	{
		super();
		this.listeners = new ChangeNotifier();
		this.settings = preferences;
		this.showTags = preferences.getBoolean("std.refs.showTags", false);
	}

	public boolean isShowTags()
	{
		return this.showTags;
	}

	public void setShowTags(boolean showTags)
	{
		// Listeners fire before the preference is written, and they can already read the new value
		// through isShowTags.
		this.showTags = showTags;
		this.listeners.fireChanged(this);
		this.settings.putBoolean("std.refs.showTags", showTags);
	}

	public void setFilter(@Nullable Predicate predicate)
	{
		DisplayManager.checkSwtThread();
		// This is an identity check: passing the same predicate instance fires no event, while an
		// equal but distinct instance does.
		if (predicate == this.filter)
		{
			return;
		}
		this.filter = predicate;
		this.listeners.fireChanged(this);
	}

	public void addListener(@NotNull ChangeListener2 changeListener2)
	{
		this.listeners.addListener(changeListener2);
	}

	public Set filterRefs(@NotNull RefSnapshot refSnapshot)
	{
		final HashSet set = new HashSet();
		for (final ReferenceItem referenceItem : (Set<ReferenceItem>) CollectionUtils.union(CollectionUtils.newNonNullSet(refSnapshot.getLocalHead()), refSnapshot.getIgnoredRefs(), refSnapshot.getRemoteItems(), (this.showTags || this.filter != null) ? refSnapshot.getFavoriteRefs() : Collections.emptyList()))
		{
			if (this.filter != null && !this.filter.test(refName(referenceItem)))
			{
				continue;
			}
			set.add(referenceItem);
		}
		return set;
	}

	public boolean accepts(CommitRef3 commitRef3)
	{
		if (this.filter == null)
		{
			// Without a predicate, every tag is rejected and every other ref is accepted, whatever
			// showTags says.
			return !commitRef3.isTag();
		}
		return this.filter.test(refKey(commitRef3, commitRef3.isBranch()));
	}

	private static String refKey(CommitRef3 commitRef3, boolean withoutRemote)
	{
		if (withoutRemote)
		{
			return commitRef3.getNameWithoutRemote();
		}
		if (commitRef3.isTag())
		{
			return "tags/" + commitRef3.getName();
		}
		return commitRef3.getName();
	}
}
