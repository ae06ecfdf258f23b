package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Handles name suggestions for remotes depending on the entered URL.
 *
 */
final class RemoteNameAutoFiller {

    private final TextField urlField;
    private final TextField nameField;
    private final Set existingNames;
    private @Nullable String suggestedName;

    RemoteNameAutoFiller(@NotNull final TextField urlField, @NotNull final TextField nameField, @NotNull final Set existingNames) {
        this.urlField = urlField;
        this.nameField = nameField;
        this.existingNames = existingNames;

        // Installs the suggestion once, at construction.
        initSuggestion();
    }

    private void initSuggestion() {
        // "origin" is offered only when free; in that case the URL listener is never installed.
        if (!existingNames.contains("origin")) {
            // None of the existing remote names is "origin", suggest this name since it is typical for
            // first clone operations.
            applySuggestion("origin");
        } else {
            urlField.prepareUpdates();
            // From here on every URL change may overwrite the name, but only while the user has
            // not typed their own.
            urlField.addChangeListener((e) -> {
                final String suggestion = RemoteNameChooser.deriveRemoteName(urlField.getNonNullValue(), existingNames);
                if (isSuggestionApplicable(suggestion)) {
                    applySuggestion(suggestion);
                }
            });
        }
    }

    /**
     * True when the field is empty, still holds the last suggestion, or already equals the new
     * one; otherwise the user's own name is kept.
     */
    private boolean isSuggestionApplicable(@Nullable String suggestedName) {
        final String currentName = nameField.getValue();
        if (currentName == null) {
            // expression is applicable for null because it is not changing the suggestion in any way.
            return true;
        }
        if (Objects.equals(this.suggestedName, currentName)) {
            // we can assume that the name is unchanged and therefore no one else is interested in the suggestion
            // anymore.
            return true;
        }
        // there is a chance that we are applying the same name via autocomplete which implies that the suggestion
        // has been accepted.
        return Objects.equals(currentName, suggestedName);
    }

    private void applySuggestion(@Nullable String suggestedName) {
        nameField.setValue(suggestedName);
        this.suggestedName = suggestedName;
    }
}
