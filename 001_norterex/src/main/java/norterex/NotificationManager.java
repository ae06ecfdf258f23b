/*
 * Keeps published notifications, the dispatchers created as sources, and a store that decides when
 * a notification may appear and records suppression. publish ignores disabled dispatchers, removes
 * entries with the same id that this dispatcher can see, and adds the new one if the store allows
 * it now. The lists and the set are read and changed under the instance lock. refreshSources runs
 * after the lock is released and refreshes either the notification's own dispatcher or a snapshot
 * of all of them.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NotificationManager implements NotificationActions, NotificationService {
	public static final Logger2 LOG = Log.getLogger("sc.notification");

	private final List sources;
	private final List notifications;
	private final Set dismissedKeys;
	private final NotificationFilter store;

	/**
	 * The constructor is private, so this factory is the only way in, and callers see only the
	 * service interface.
	 */
	public static NotificationService create(@NotNull NotificationFilter store) {
		return new NotificationManager(store);
	}

	private NotificationManager(@NotNull NotificationFilter store) {
		this.sources = new ArrayList<>();
		this.notifications = new ArrayList<>();
		this.dismissedKeys = new HashSet<>();
		this.store = store;
	}

	@Override
	public void publish(@NotNull Notification2 n) {
		synchronized (this) {
			Dispatcher dispatcher = n.getDispatcher();
			// A disabled dispatcher ends the call before any removal, store check or refresh.
			if (dispatcher != null && dispatcher.isDisabled()) {
				return;
			}

			// remove existing notifications with the same key
			Iterable<Notification2> similar = filterNotifications(dispatcher);
			for (Notification2 n2 : similar) {
				// Publishing an instance that is already in the list fails this assertion instead
				// of replacing the instance.
				Assertions.assertTrue(n2 != n);
				if (n.getId().equals(n2.getId())) {
					notifications.remove(n2);
				}
			}

			// add notification
			if (store.canPublishAt(n, System.currentTimeMillis())) {
				Severity severity = n.getSeverity();
				// ERROR maps to ERROR, WARNING to WARN, and any other severity to INFO.
				LogLevel2 level = severity == Severity.ERROR ? LogLevel2.ERROR : severity == Severity.WARNING ? LogLevel2.WARN : LogLevel2.INFO;
				StyledTextBuilder texts = new StyledTextBuilder();
				n.describe(texts);
				level.log(LOG, "Published: " + n + ":\n" + texts.getText());
				notifications.add(n);
			}
		}

		// The refresh happens outside the synchronized block, even when the notification was not
		// added.
		refreshSources(n.getDispatcher());
	}

	@Override
	public void snooze(@NotNull Notification2 n, int days) {
		synchronized (this) {
			if (days != 0) {
				// days > 0 gives an absolute time, for example days = 2 gives now + 172800000 ms,
				// and the 24L makes the product long so large day counts do not overflow int; days
				// < 0 stores 0; days = 0 leaves the store untouched.
				long until = (days > 0) ? System.currentTimeMillis() + days * 24L * 60 * 60 * 1000 : 0;
				store.suppressUntil(n, until);
			}
			// A notification that was not in the list returns here without a refresh.
			if (!notifications.remove(n))
				return;
		}
		refreshSources(n.getDispatcher());
	}

	@Override
	@NotNull
	public NotificationActions asReader() {
		return this;
	}

	@Override
	public void onPublish(@NotNull Notification2 n) {
		synchronized (this) {
			store.suppress(n);
		}
		refreshSources(n.getDispatcher());
	}

	@Override
	public boolean shouldPublish(@NotNull Notification2 n) {
		synchronized (this) {
			// The answer is whatever the store reports for isSuppressed on this notification.
			return store.isSuppressed(n);
		}
	}

	@Override
	public void onHide(@NotNull Notification2 n) {
		synchronized (this) {
			dismissedKeys.add(n.getId());
		}
	}

	@Override
	@NotNull
	public Dispatcher createSource(@NotNull String sourceName) {
		// The sources list is changed here under the lock, like every other access to it.
		Dispatcher s = new Dispatcher(sourceName, this);
		synchronized (this) {
			sources.add(s);
		}
		return s;
	}

	@NotNull
	List notificationsFor(@NotNull Dispatcher dispatcher) {
		synchronized (this) {
			// Callers get a fresh copy, so they can iterate it after the lock is released.
			return filterNotifications(dispatcher);
		}
	}

	void removeSource(@NotNull Dispatcher dispatcher) {
		synchronized (this) {
			sources.remove(dispatcher);
			// Every notification owned by this dispatcher goes with it; no refresh is triggered
			// here.
			notifications.removeIf((Predicate<Notification2>) n -> n.getDispatcher() == dispatcher);
		}
	}

	@NotNull
	private List filterNotifications(@Nullable Dispatcher dispatcher) {
		List visible = new ArrayList<>();
		for (Notification2 n : (List<Notification2>) notifications) {
			Dispatcher ownSource = n.getDispatcher();
			// A notification matches its own dispatcher; unowned notifications match every
			// dispatcher; a null query matches all notifications.
			if (ownSource == dispatcher || ownSource == null || dispatcher == null) {
				visible.add(n);
			}
		}
		return visible;
	}

	private void refreshSources(@Nullable Dispatcher source) {
		if (source != null) {
			source.refresh();
		} else {
			List allSources;
			synchronized (this) {
				// The list is copied under the lock and refreshed outside it, so sources can be
				// added or removed while refresh calls run.
				allSources = new ArrayList<>(sources);
			}
			for (Dispatcher sc3 : (List<Dispatcher>) allSources) {
				sc3.refresh();
			}
		}
	}
}
