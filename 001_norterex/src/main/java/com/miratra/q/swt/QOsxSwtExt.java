package com.miratra.q.swt;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives the URLs macOS hands to the application, like links with the application's scheme.
 */
public final class QOsxSwtExt {
	private QOsxSwtExt() {
	}

	/**
	 * Returns the URL the application was launched with, if one is pending, and hands every later
	 * URL to the handler.
	 */
	@Nullable
	public static String register(@NotNull Consumer<String> handler, @NotNull Display display) {
		// A one-element array, since the lambda may capture only effectively final locals.
		String[] initial = new String[1];
		Listener launchListener = event -> {
			if (event.text == null) {
				return;
			}
			// Only the first URL becomes the return value; further URLs arriving during startup go
			// to the handler.
			if (initial[0] == null) {
				initial[0] = event.text;
			} else {
				handler.accept(event.text);
			}
		};
		display.addListener(SWT.OpenUrl, launchListener);
		// delivers the events that arrived while the application started
		while (display.readAndDispatch()) {
			// keep dispatching
		}
		// Swapped only after the queue is drained, so every later URL goes straight to the
		// handler.
		display.removeListener(SWT.OpenUrl, launchListener);
		display.addListener(SWT.OpenUrl, event -> {
			if (event.text != null) {
				handler.accept(event.text);
			}
		});
		return initial[0];
	}
}
