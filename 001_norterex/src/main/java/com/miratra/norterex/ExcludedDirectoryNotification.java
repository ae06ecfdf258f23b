/*
 * Notification shown when a gitignored directory is left out of file monitoring. Its text names
 * the directory both by its repository-relative form and by its file-system path, and explains the
 * system property that turns the optimisation off. It offers remind-later, ignore and close
 * buttons.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.ActionSink;
import norterex.Dispatcher;
import norterex.FsPath;
import norterex.Notification2;
import norterex.NotificationHandler;
import norterex.Severity;
import norterex.ValueSink;

class ExcludedDirectoryNotification extends Notification2 {
    final FsPath node;
    final Path path;

    ExcludedDirectoryNotification(IgnoredDirectoryFilter outer, String id, String subtitle, String message, Severity severity, Dispatcher preferences, boolean scopeSpecific, NotificationHandler listener, FsPath node, Path path) {
        super(id, subtitle, message, severity, preferences, scopeSpecific, listener);
        this.node = node;
        this.path = path;
    }

    @Override
    public void describe(@NotNull ValueSink logger, @NotNull ActionSink buttons) {
        logger.getLogger("Directory '" + (node.toRelativeString()) + "' (" + (path.toFile()) + ") has been excluded from file monitoring because it's listed in some .gitignore file.\n\nUsually this does not cause any problems but improves Refreshing performance and reduces required inotify handles.\n\nSometimes ignored directories are containing tracked files in which case changes to these files might not show up automatically. If this is the case for you, you may disable this optimization by setting system property 'fileMonitor.excludeIgnoredDirectories=false'.");

        logger.setIndex(2);

        buttons.addRemindLaterAction();

        buttons.addIgnoreAction();

        buttons.addCloseAction();
    }

    @Override
    protected void scheduleDefault() {
        close(1);
    }

    @Override
    public void dismiss() {
        // Dismissing goes through scheduleDefault, so a dismissed notification is closed exactly
        // as the default action closes it, with close(1).
        scheduleDefault();
    }
}
