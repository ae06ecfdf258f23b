package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the find-object providers. It lists the known repositories whose name matches the
 * search text, and subclasses add the objects (refs, commits) they find for the same text. Every
 * listed item is a SearchSink: it writes its own label and, when chosen, tells this handler what
 * to open.
 */
abstract class OutputHandler extends ActionProvider {
    private final RepositoryLocator repositories;
    private final ItemTextRenderer renderer;

    protected OutputHandler(@NotNull RepositoryLocator repositories, @NotNull ObjectHolder store) {
        super("Objects", store);
        this.repositories = repositories;
        this.renderer = new ItemTextRenderer(new NoOpWriter(this));
    }

    /**
     * query is the lower-cased, trimmed search text and queryWords its words; result already holds
     * the matching repositories. Implementations pass the complete list to the receiver.
     */
    protected abstract void search(String query, List<String> queryWords, List<SearchSink> result, ActionResultReceiver receiver);

    /**
     * Opens the chosen repositories.
     */
    protected abstract void openItems(@NotNull Set<RepositoryListEntry> repositories);

    /**
     * Builds a pattern that matches a lower-cased name holding the words in the given order. The
     * first word must start the name, or with a non-empty prefix, follow that prefix (e.g. "/"
     * for the start of a path segment). Null without words.
     */
    @Nullable
    protected static Pattern buildPattern(@NotNull List<String> words, @NotNull String prefix) {
        if (words.isEmpty()) {
            return null;
        }

        StringBuilder regex = new StringBuilder();
        if (!prefix.isEmpty()) {
            regex.append(".*").append(Pattern.quote(prefix));
        }
        for (String word : words) {
            regex.append(Pattern.quote(word)).append(".*");
        }
        return Pattern.compile(regex.toString());
    }

    @Override
    protected void search(final String text, final ActionResultReceiver receiver) {
        final String query = text.trim().toLowerCase();
        final List<String> words = new ArrayList<>();
        for (String word : query.split("\\s+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }

        final List<SearchSink> result = new ArrayList<>();
        if (!query.isEmpty()) {
            final Pattern anywhere = buildPattern(words, "");
            final Pattern basename = buildPattern(words, "/");
            final List<RepositoryListEntry> matches = new ArrayList<>();
            for (RepositoryListEntry repository : (Set<RepositoryListEntry>) repositories.getRepositories()) {
                final String name = repository.getName().toLowerCase();
                if (name.contains(query)
                        || anywhere != null && anywhere.matcher(name).matches()
                        || basename != null && basename.matcher(name).matches()) {
                    matches.add(repository);
                }
            }
            matches.sort(Comparators.of((java.util.function.Function<RepositoryListEntry, String>) RepositoryListEntry::getName, true));
            for (RepositoryListEntry repository : matches) {
                result.add(new SearchSink() {
                    @Override
                    public void registerInputHandler(@NotNull StyledTextSink writer) {
                        writer.getLogger("Repository " + repository.getName());
                    }

                    @Override
                    public void registerOutputHandler(@NotNull OutputHandler handler) {
                        handler.openItems(Collections.singleton(repository));
                    }
                });
            }
        }

        search(query, words, result, receiver);
    }

    @Override
    public void drawItem(final Object item, final int x, final int y, final int width, final int height, final int padding, final boolean selected, final Color foreground, final Color background, final Event event) {
        if (item instanceof SearchSink) {
            renderer.measureItem(item, x + padding, event);
            renderer.drawItem(x + padding, y, width - 2 * padding, selected, event);
        }
    }

    @Override
    public void load() {
        renderer.dispose();
    }

    @Override
    protected @Nullable Runnable actionFor(final Object item, final TextField searchBox) {
        if (item instanceof SearchSink) {
            final SearchSink sink = (SearchSink) item;
            return () -> sink.registerOutputHandler(this);
        }
        return null;
    }
}
