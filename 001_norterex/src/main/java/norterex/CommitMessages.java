/*
 * Keeps the draft commit message and the message history for each repository root in that
 * repository's RepositorySettings, taken from the registry. Every read or store of the draft first
 * imports a pending-message file from the repository's admin directory, and that file is deleted
 * once read. Stores notify the registered ChangeListener2 listeners. As a ChangeCallback, a result
 * is stored as the draft and completion clears it. The static helpers fall back to a message
 * derived from repository state when no draft is stored, and collapseWhitespace builds a one-line,
 * length-limited form of a message.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitMessages
  implements ChangeCallback {
    /**
     * Both limits are read once from system properties when the class loads.
     */
    public static final int MAX_HISTORY_COUNT = SystemProperties.getInt("commit.notes.maxHistoryCount", 1, 100, 10);
    private static final int MAX_DISPLAYED_LENGTH = SystemProperties.getInt("commit.notes.maxDisplayedLength", MAX_HISTORY_COUNT, 500, 80);
    private final ChangeNotifier listeners = new ChangeNotifier();
    private final RepositorySettingsRegistry settingsRegistry;

    @Nullable
    public static String resolveMessage(@NotNull RepositoryInfo repo, @NotNull CommitMessages commitMessages) {
        String message = commitMessages.getMessage(repo);
        if (message != null) {
            return message;
        }
        return CommitMessages.readRepositoryMessage(repo);
    }

    @Nullable
    public static String readRepositoryMessage(@NotNull RepositoryInfo repo) {
        HeadReader headState = repo.getHeadReader();
        if (headState == null || headState.getType() == RebaseType.modify) {
            String pendingMessage = repo.getMergeHeads().getLabel();
            String defaultMessage = pendingMessage != null ? pendingMessage : repo.getName();
            return defaultMessage;
        }
        return null;
    }

    /**
     * Compares against the resolved message, default included. With no draft and a default of X,
     * setting X stores nothing and fires no change, and setting null when there is neither a draft
     * nor a default also does nothing.
     */
    public static void setMessageIfChanged(@NotNull RepositoryInfo repo, @Nullable String message, @NotNull CommitMessages commitMessages) {
        String oldMessage = CommitMessages.resolveMessage(repo, commitMessages);
        if (Objects.equals(message, oldMessage)) {
            return;
        }
        commitMessages.storeMessage(repo, message);
    }

    @NotNull
    public static String collapseWhitespace(@NotNull String text) {
        StringBuilder collapsed = new StringBuilder(text.length());
        List<String> lines = StringUtils.split(text, "\r\n", false);
        boolean needsSpace = false;
        for (String line : lines) {
            for (int i = 0; i < line.length(); ++i) {
                char c = line.charAt(i);
                if (StringUtils.containsChar(" \t", c)) {
                    needsSpace = true;
                    continue;
                }
                // The length check prevents a leading space, and a space is only written before a
                // following character, so none trails.
                if (needsSpace && collapsed.length() > 0) {
                    collapsed.append(' ');
                }
                needsSpace = false;
                collapsed.append(c);
            }
            needsSpace = true;
        }
        StringUtils.truncateBuilder(collapsed, MAX_DISPLAYED_LENGTH);
        return collapsed.toString();
    }

    public CommitMessages(RepositorySettingsRegistry settingsRegistry) {
        this.settingsRegistry = settingsRegistry;
    }

    @Override
    public void onResult(@NotNull RepoPaths data, @Nullable String result) {
        this.storeMessage(data, result);
    }

    @Override
    public void onComplete(@NotNull RepoPaths data) {
        this.storeMessage(data, null);
    }

    @Nullable
    public String getMessage(@NotNull RepoPaths data) {
        RepositorySettings settings = this.settingsFor(data);
        CommitMessages.loadPendingMessage(data, settings);
        return settings.getCommitNotes().getNotes();
    }

    /**
     * The pending file is consumed before writing. Otherwise a stored null would leave the draft
     * blank, and a later read would import the file over it.
     */
    public void storeMessage(@NotNull RepoPaths data, @Nullable String message) {
        CommitMessages.loadPendingMessage(data, this.settingsFor(data));
        this.settingsFor(data).getCommitNotes().setNotes(message);
        this.listeners.fireChanged(data);
    }

    /**
     * Sets the text the message editor offers next, such as the remaining message of a split
     * commit; null clears it.
     */
    public void setLabel(@NotNull RepoPaths data, @Nullable String label) {
        this.storeMessage(data, label);
    }

    public List<String> getHistory(@NotNull RepoPaths data) {
        return this.settingsFor(data).getCommitNotes().getHistory();
    }

    public void addToHistory(@NotNull RepoPaths data, @Nullable String message) {
        this.settingsFor(data).getCommitNotes().addToHistory(message);
    }

    public void removeFromHistory(@NotNull RepoPaths data, @Nullable String message) {
        this.settingsFor(data).getCommitNotes().removeFromHistory(message);
    }

    public void clearHistory(@NotNull RepoPaths data) {
        this.settingsFor(data).getCommitNotes().clearHistory();
    }

    public void addListener(@NotNull ChangeListener2 listener) {
        // Registration is checked to run on the SWT UI thread.
        DisplayManager.checkSwtThread();
        this.listeners.addListener(listener);
    }

    public void removeListener(@NotNull ChangeListener2 listener) {
        DisplayManager.checkSwtThread();
        this.listeners.removeListener(listener);
    }

    private RepositorySettings settingsFor(@NotNull RepoPaths data) {
        // Settings are keyed by the repository root path and created on first use.
        return this.settingsRegistry.getOrCreateSettings(data.getRootPath());
    }

    /**
     * The file's content, decoded as UTF-8, becomes the draft only when the draft is blank, so an
     * existing draft is kept; the file is deleted after reading either way. I/O errors and failure
     * to resolve the admin directory are logged, not thrown, so callers carry on with the settings
     * as they stand.
     */
    private static void loadPendingMessage(@NotNull RepoPaths data, @NotNull RepositorySettings settings) {
        try {
            if (false) {
                throw (GitException) null;
            }
            Path gitDir = GitRepository.requireAdminDir(data.getRootPath(), GitExecutable.homePath());
            Path pendingMessagePath = gitDir.resolve("NORTEREX_PENDING_MESSAGE");
            try {
                // An absent or unreadable file means nothing is pending and nothing is changed.
                if (!pendingMessagePath.toFile().canRead()) return;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try (InputStream is = Files.newInputStream(pendingMessagePath);){
                    FileUtils2.copyStream(is, baos);
                }
                CommitNotesStore notesStore = settings.getCommitNotes();
                if (StringUtils.isBlank(notesStore.getNotes())) {
                    notesStore.setNotes(baos.toString(StandardCharsets.UTF_8));
                }
                Files.deleteIfExists(pendingMessagePath);
            } catch (IOException e) {
                Log.getLogger("application").error(e.getMessage(), e);
            }
            Files.deleteIfExists(pendingMessagePath);
            return;
        } catch (IOException | GitException e) {
            Log.getLogger("application").error(e.getMessage(), e);
            return;
        }
    }
}
