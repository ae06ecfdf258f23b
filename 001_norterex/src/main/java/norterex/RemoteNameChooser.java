/*
 * Manages one remote-name text field: it filters typed characters, fills the name from a URL, and
 * validates the entered name against the repository's existing remote names. The constructor takes
 * a snapshot of those names from the RemoteConfig once. createNameField must be called before
 * onUrlChanged, the validators or attachSuggester, because all of them use the field it creates.
 * onUrlChanged records in originalName whether an existing remote's name is reused, and
 * validateName reads that record.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides means to assign a remote name.
 *
 */
public class RemoteNameChooser {

    /**
     * Space, slash and backslash are rejected both while typing and in validateName.
     */
    private static final InvalidCharTest invalidCharacters = (ch) -> " /\\".indexOf(ch) >= 0;

    /**
     * Extracts the last path segment of a URL.
     */
    private static final Pattern pathNamePattern = Pattern.compile(".*/([^/]+?)/?");

    /**
     * Filled once in the constructor, so remotes added later are not part of the duplicate check.
     */
    private final Set existingNames;
    private final @NotNull RemoteConfig remoteManager;
    private TextField nameField;
    /**
     * Non-null only while the URL matches an existing remote; it marks the name as reused rather
     * than new.
     */
    private @Nullable String originalName;

    public RemoteNameChooser(@NotNull RemoteConfig remoteManager) {
        this.remoteManager = remoteManager;
        existingNames = new HashSet();
        for (Remote remote : remoteManager.getRemotes()) {
            existingNames.add(remote.getRemoteName());
        }
    }

    public TextField createNameField(@NotNull String labelText, @NotNull Composite parent, @Nullable String initialValue) {
        // Only one field per chooser is allowed; a second call fails this assertion.
        Assertions.assertTrue(nameField == null);

        nameField = TextField.create(labelText, parent);
        // Inserted text is rewritten through BranchNameFilter.replaceInvalid with the same
        // character test that validateName uses.
        nameField.getWidget().addListener(25, (e) -> {
            e.text = BranchNameFilter.replaceInvalid(e.text, invalidCharacters);
        });
        nameField.setValue(initialValue);

        return nameField;
    }

    public void onUrlChanged(@NotNull ResourceUri url) {
        // A URL already used by a remote fixes the name to that remote's and makes the field
        // read-only; otherwise a derived suggestion, possibly null, is set and editing is allowed
        // again.
        Remote existing = RemoteConfig.findRemoteByUrl(url, remoteManager);
        if (existing != null) {
            // select the name of the existing remote
            String remoteName = existing.getRemoteName();
            nameField.setValue(remoteName);
            originalName = remoteName;
            nameField.setEditable(false);
        } else {
            // provide a suggestion
            nameField.setValue(deriveRemoteName(url.toString(), existingNames));
            originalName = null;
            nameField.setEditable(true);
        }
    }

    public boolean isNameValid() {
        try {
            // Same checks as getValidatedName, but the result comes back as a boolean instead of
            // an exception.
            validateName(nameField.getValue());
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }

    public @NotNull String getValidatedName() throws ValidationException {
        String nameCandidate = nameField.getValue();

        if (nameCandidate == null) {
            throw new ValidationException();
        }

        validateName(nameCandidate);
        return nameCandidate;
    }

    /**
     * For callers that have already validated the name: a ValidationException here is wrapped in a
     * BugException.
     */
    public @NotNull String getValidatedNameUnchecked() {
        try {
            return getValidatedName();
        } catch (ValidationException e) {
            throw new BugException(e);
        }
    }

    /**
     * Attaches a name suggestion mechanism to the given url field.
     */
    public void attachSuggester(@NotNull final TextField urlField) {
        // The filler wires itself up in its constructor, so no reference is kept. If no remote is
        // named 'origin', it sets that name at once; otherwise it listens on the URL field and
        // applies derived names while the user has not typed a different one.
        new RemoteNameAutoFiller(urlField, nameField, existingNames);
    }

    /**
     * Checks run in order: null fails without a message, then any space, slash or backslash, then
     * a name already in use. In the reused-remote case the name must be one of the existing names,
     * which is only asserted. Example with existing names {origin}: 'my remote' fails on the
     * space, 'origin' fails as in use, and 'fork' passes.
     */
    private void validateName(@Nullable String nameCandidate) throws ValidationException {
        if (nameCandidate == null) {
            throw new ValidationException();
        }

        for (int i = 0; i < nameCandidate.length(); i++) {
            char c = nameCandidate.charAt(i);
            if (invalidCharacters.isInvalid(c)) {
                throw new ValidationException("The name contains illegal characters.");
            }
        }

        if (originalName == null && existingNames.contains(nameCandidate)) {
            throw new ValidationException("This name is already in use.");
        }

        if (originalName != null) {
            Assertions.assertTrue(existingNames.contains(nameCandidate));
        }
    }

    /**
     * Derives a remote name suggestion from its URL.
     *
     * @param remoteUrl An absolute remote URL
     * @param existingNames A collection of existing remote names
     * @return A new remote name suggestion derived from the given remote URL that is not in the given collection of
     * existing names or null if no suggestion can be provided
     */
    @Nullable
    static String deriveRemoteName(@NotNull String remoteUrl, @NotNull Set existingNames) {
        String candidate = null;
        final ResourceUri remoteUri = ResourceUri.parse(remoteUrl);
        final String host = remoteUri.getHost(false);
        if (host != null) {
            // URL has a host part
            candidate = host;
            if (candidate.startsWith("www.")) {
                candidate = candidate.substring("www.".length());
            }
            int index = candidate.lastIndexOf('.');
            if (index > 0) {
                candidate = candidate.substring(0, index);
            }
            final int authStart = candidate.indexOf('@');
            int authEnd = candidate.indexOf(':', authStart);
            if (authEnd < 0) {
                authEnd = candidate.length();
            }
            candidate = candidate.substring(authStart + 1, authEnd);
        } else {
            final String pathPart = remoteUrl.replace('\\', '/');
            final Matcher pathMatcher = pathNamePattern.matcher(pathPart);
            if (pathMatcher.matches()) {
                candidate = pathMatcher.group(1);
            }
        }
        return candidate != null && !existingNames.contains(candidate) ? candidate : null;
    }
}
