package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A message shown in the notification area of a window. Subclasses write the text and the offered
 * actions in describe; the handler publishes the notification and snoozes it when it is closed.
 */
public abstract class Notification2 {
	/**
	 * Shared by all notifications, so every action id created in this process is distinct.
	 */
	private static final AtomicInteger actionCounter = new AtomicInteger();

	/**
	 * Key for the translated title; null when the title is not translated.
	 */
	@Nullable
	private final String translationKey;
	@NotNull
	private final String id;
	/**
	 * Distinguishes notifications of the same id, for example by a path.
	 */
	@Nullable
	private final String qualifier;
	@NotNull
	private final String title;
	@NotNull
	private final Severity severity;
	/**
	 * Null means the notification appears in every window.
	 */
	@Nullable
	private final Dispatcher dispatcher;
	private final boolean closable;
	private final NotificationHandler handler;
	private int priority;
	private int autoCloseSeconds;

	protected Notification2(@NotNull String id, @Nullable String qualifier, @NotNull String title, @NotNull Severity severity, @Nullable Dispatcher dispatcher, boolean closable, NotificationHandler handler) {
		this(null, id, qualifier, title, severity, dispatcher, closable, handler);
	}

	protected Notification2(@Nullable String translationKey, @NotNull String id, @Nullable String qualifier, @NotNull String title, @NotNull Severity severity, @Nullable Dispatcher dispatcher, boolean closable, NotificationHandler handler) {
		this.translationKey = translationKey;
		this.id = id;
		this.qualifier = qualifier;
		this.title = title;
		this.severity = severity;
		this.dispatcher = dispatcher;
		this.closable = closable;
		this.handler = handler;
	}

	/**
	 * Returns an action id that cannot be mistaken for a plain word or a link, so it can be
	 * compared with equals when the action comes back.
	 */
	@NotNull
	public static String createActionId(@NotNull String name) {
		// Example: createActionId("retry") gives "action:retry#1" on the first call, then "#2",
		// and so on.
		return "action:" + name + "#" + actionCounter.incrementAndGet();
	}

	@NotNull
	public static String resolveText(@NotNull String text) {
		return Localization.translateRequired(text, ComponentKind.notificationMessage, null);
	}

	/**
	 * Writes the text with sink and the offered actions with actions.
	 */
	public abstract void describe(@NotNull ValueSink sink, @NotNull ActionSink actions);

	/**
	 * Writes the whole notification, the actions as links after the text.
	 */
	public final void describe(@NotNull StyledTextSink sink) {
		TextActionSink actions = new TextActionSink(sink);
		// By default fillDetails goes through describe. finish must follow so that the collected
		// actions are written after the text.
		fillDetails(sink, actions);
		actions.finish();
	}

	protected void fillDetails(@NotNull StyledTextSink sink, @NotNull ActionSink actions) {
		describe(sink, actions);
	}

	/**
	 * Called with the id of a clicked action or link; the standard actions are handled here.
	 */
	public void handleAction(@NotNull String action) {
		ActionSink.handleDefaultAction(action, this);
	}

	/**
	 * Called each time before the notification is published.
	 */
	protected void initialize() {
		ActionSink.initializeDefaults(this);
	}

	public void show() {
		// Defaults are set again on every show, before the handler receives the notification.
		initialize();
		handler.publish(this);
	}

	public void setVisible(boolean visible) {
		if (visible) {
			show();
		} else {
			// Hiding uses 0 days, so the notification can be published again later.
			close(0);
		}
	}

	/**
	 * Hides the notification; with permanently it is not shown again.
	 */
	public void close(boolean permanently) {
		// -1 hides for good, 0 only hides.
		close(permanently ? -1 : 0);
	}

	/**
	 * Hides the notification and keeps it from being published again for the given days; 0 only
	 * hides it, a negative count hides it for good.
	 */
	public void close(int days) {
		handler.snooze(this, days);
	}

	/**
	 * An obsolete notification no longer matches the state it was raised for, so it is hidden;
	 * whoever raised it decides anew whether to show it again.
	 */
	public void setObsolete(boolean obsolete) {
		if (obsolete) {
			// false has no effect. It does not show the notification again.
			close(0);
		}
	}

	/**
	 * The close action; by default the notification is not shown again.
	 */
	public void dismiss() {
		close(true);
	}

	/**
	 * The remind-later action; by default the notification comes back the next day.
	 */
	protected void scheduleDefault() {
		close(1);
	}

	/**
	 * Called by the close button of the notification area.
	 */
	public void snoozeTemporarily() {
		close(0);
	}

	/**
	 * After the given seconds of display the notification fades out; 0 keeps it.
	 */
	public void setTimeout(int seconds) {
		this.autoCloseSeconds = seconds;
	}

	public int getAutoCloseSeconds() {
		return autoCloseSeconds;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@NotNull
	public String getId() {
		// Example: id "update" with qualifier "repo" gives "update-repo".
		return qualifier != null ? id + "-" + qualifier : id;
	}

	@NotNull
	public String getTitle() {
		return title;
	}

	@Nullable
	public String getTranslationKey() {
		return translationKey;
	}

	@NotNull
	public Severity getSeverity() {
		return severity;
	}

	@Nullable
	public Dispatcher getDispatcher() {
		return dispatcher;
	}

	public boolean isClosable() {
		return closable;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + getId() + ", priority " + priority + "]";
	}

	/**
	 * Collects the actions and writes them as links in one line below the text.
	 */
	private static final class TextActionSink implements ActionSink {
		private final StyledTextSink sink;
		/**
		 * Holds a String for each separator or spacer, a two-element array (label, action id) for
		 * each action, and a one-element array for each hint.
		 */
		private final List pending = new ArrayList();
		private boolean started;

		TextActionSink(@NotNull StyledTextSink sink) {
			this.sink = sink;
		}

		@Override
		public void addAction(@NotNull String label, @NotNull String actionId) {
			pending.add(new String[] {Localization.translateRequired(label, ComponentKind.notificationLink, null), actionId});
		}

		@Override
		public void addSeparator() {
			pending.add("  |  ");
		}

		@Override
		public void addSpacer() {
			pending.add("   ");
		}

		@Override
		public void addHint(@Nullable String text) {
			if (text != null) {
				// A null hint adds nothing.
				pending.add(new String[] {text});
			}
		}

		@Override
		public void addRemindLaterAction() {
			addAction("Remind Later", REMIND_LATER);
		}

		@Override
		public void addIgnoreAction() {
			addAction("Don't Show Again", IGNORE);
		}

		@Override
		public void addCloseAction() {
			addAction("Close", CLOSE);
		}

		@Override
		public void finish() {
			// With no pending items the sink is left untouched and no index is set.
			if (pending.isEmpty()) {
				return;
			}
			// The index is set only once, even if finish runs again after more items are added.
			if (!started) {
				sink.setIndex(2);
				started = true;
			}
			for (Object item : pending) {
				if (item instanceof String) {
					sink.getLogger((String) item);
				} else if (((String[]) item).length == 2) {
					// Two elements mean a translated label together with its action id.
					sink.setPair(((String[]) item)[0], ((String[]) item)[1]);
				} else {
					sink.setUrl(((String[]) item)[0]);
				}
			}
			// Cleared so that a later finish does not write the same items twice.
			pending.clear();
		}
	}
}
