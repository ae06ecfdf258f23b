package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How one hosting provider names its change requests, for example "pull request" on GitHub, in
 * the texts of actions, dialogs and views.
 */
public final class ChangeGroup {
    @NotNull
    private final String providerName;
    @NotNull
    private final String noun;
    @NotNull
    private final String plural;
    @NotNull
    private final String title;
    @NotNull
    private final String titlePlural;
    @NotNull
    private final String keySuffix;
    @NotNull
    private final String rejectLabel;

    /**
     * For example "GitHub", "pull request", "pull requests", "Pull Request", "Pull Requests", the
     * suffix "Pr" of dialog keys and "Reject" for the action that closes a request unmerged.
     */
    public ChangeGroup(@NotNull String providerName, @NotNull String noun, @NotNull String plural, @NotNull String title, @NotNull String titlePlural, @NotNull String keySuffix, @NotNull String rejectLabel) {
        this.providerName = providerName;
        this.noun = noun;
        this.plural = plural;
        this.title = title;
        this.titlePlural = titlePlural;
        this.keySuffix = keySuffix;
        this.rejectLabel = rejectLabel;
    }

    /**
     * Like "Pull Request", as in "Create Pull Request".
     */
    @NotNull
    public String getLabel() {
        return title;
    }

    /**
     * The provider's name as it qualifies a word, like "GitHub" in "GitHub-fork".
     */
    @NotNull
    public String getKindAdjective() {
        return providerName;
    }

    /**
     * Like "pull request".
     */
    @NotNull
    public String getRequestName() {
        return noun;
    }

    /**
     * Same as getRequestName.
     */
    @NotNull
    public String getDisplayNoun() {
        return noun;
    }

    /**
     * Same as getRequestName.
     */
    @NotNull
    public String getDescription() {
        return noun;
    }

    /**
     * Like "pull requests".
     */
    @NotNull
    public String getName() {
        return plural;
    }

    /**
     * Same as getName.
     */
    @NotNull
    public String getPlural() {
        return plural;
    }

    /**
     * Like "Pull Request", for titles.
     */
    @NotNull
    public String getTitle() {
        return title;
    }

    /**
     * Same as getTitle.
     */
    @NotNull
    public String getTitleName() {
        return title;
    }

    /**
     * Same as getTitle, the title-case singular, not the lower-case noun.
     */
    @NotNull
    public String getNoun() {
        return title;
    }

    /**
     * Same as getTitle.
     */
    @NotNull
    public String getDisplayName() {
        return title;
    }

    /**
     * Like "Pull Requests", for titles.
     */
    @NotNull
    public String getTitlePlural() {
        return titlePlural;
    }

    /**
     * Appended to dialog keys, like "Pr".
     */
    @NotNull
    public String getKeySuffix() {
        // Dialog keys built with it differ per provider, so each provider can keep its own
        // settings for a dialog.
        return keySuffix;
    }

    /**
     * The action that closes a request unmerged, like "Reject" or "Abandon".
     */
    @NotNull
    public String getId() {
        return rejectLabel;
    }
}
