/*
 * Models an update notice whose body is styled details text plus a footer, and whose actions are a
 * download button, a browser button and an auto-close hint. fillDetails adds these to the action
 * sink in a fixed order. handleAction compares the clicked id against the two action ids created
 * for this instance, then falls back to treating any id containing "://" as a link, and otherwise
 * to the base class. initialize uses the same optional auto-close value as fillDetails to set the
 * timeout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DownloadNotification extends Notification2 {
	/**
	 * Both ids are created once per instance so that handleAction can match them with equals
	 * against whatever id the sink reports back.
	 */
	private final String downloadActionId = createActionId("download-now");
	private final String browserActionId = createActionId("open-brower");
	final String details;
	final String footer;
	final Runnable onDownload;
	final String browserUrl;
	final Channel labels;
	final Integer autoCloseSeconds;

	DownloadNotification(AbstractUpdateCheckHandler owner, String key, String title, String shortText,
			Severity severity, Dispatcher dispatcher,
			boolean closable, NotificationHandler handler,
			String details, String footer, Runnable onDownload, String browserUrl, Channel labels, Integer autoCloseSeconds) {
		super(key, title, shortText, severity, dispatcher, closable, handler);
		this.details = details;
		this.footer = footer;
		this.onDownload = onDownload;
		this.browserUrl = browserUrl;
		this.labels = labels;
		this.autoCloseSeconds = autoCloseSeconds;
	}

	@Override
	public void describe(@NotNull ValueSink builder, @NotNull ActionSink sink) {
		throw new BugException();
	}

	@Override
	protected void fillDetails(@NotNull StyledTextSink builder, @NotNull ActionSink sink) {
		if (details != null) {
			StyledTextBuilder.parseInto(details, builder);
		}
		// The footer is written at index 2 only when details text was parsed first; without
		// details it is written at the current position.
		if (footer != null) {
			if (details != null)
				builder.setIndex(2);
			builder.getLogger(footer);
		}
		// ruler records whether an action was already added, so a separator appears only between
		// groups and never first: with onDownload null and browserUrl set, the browser action is
		// added with no separator before it.
		boolean ruler = false;
		if (onDownload != null) {
			sink.addAction("Download Now", downloadActionId);
			ruler = true;
		}
		if (browserUrl != null) {
			if (ruler) {
				sink.addSeparator();
			}
			sink.addAction(labels != null ? labels.getOpenBrowserLabel() : "Open Browser", browserActionId);
			ruler = true;
		}
		if (autoCloseSeconds != null) {
			if (ruler) {
				sink.addSeparator();
			}
			sink.addSpacer();
			sink.addSeparator();
			// Without labels the hint receives null rather than a default text.
			sink.addHint(labels != null ? labels.getDismissLabel() : null);
		}
	}

	@Override
	public void handleAction(@NotNull String actionId) {
		// Each branch also requires its field to be non-null, so an id that matches but whose
		// field is null falls through to the link and base-class branches.
		if (onDownload != null && actionId.equals(downloadActionId)) {
			onDownload.run();
			snoozeTemporarily();
		} else if (browserUrl != null && actionId.equals(browserActionId)) {
			BrowserLauncher.open(browserUrl);
			// Opening the browser snoozes the notice and makes it visible again only when labels
			// were supplied; otherwise the notice is left as it is.
			if (labels != null) {
				snoozeTemporarily();
				setVisible(true);
			}

		} else if (actionId.contains("://")) {
			// default handling for links in text
			BrowserLauncher.open(actionId);
		} else {
			super.handleAction(actionId);
		}
	}

	@Override
	protected void initialize() {
		// A null autoCloseSeconds gives a timeout of 7; the same null also suppresses the hint in
		// fillDetails.
		setTimeout(autoCloseSeconds != null ? autoCloseSeconds : 7);
	}
}
