package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository search of the search dialog: every repository found is handed to the dialog.
 */
final class DefaultSearcher extends RepositorySearch {
    private final RepositorySearchDialog dialog;

    DefaultSearcher(@NotNull RepositorySearchDialog dialog, @NotNull ReviewStorage reviewStorage) {
        super(reviewStorage);
        this.dialog = dialog;
    }

    @Override
    protected void onRepositoryFound(FoundRepository repository) {
        // Each repository is handed on as soon as it is found, not collected first.
        dialog.onRepositoryFound(repository);
    }
}
