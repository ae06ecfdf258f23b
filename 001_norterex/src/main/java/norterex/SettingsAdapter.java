/*
 * Presents GlobalSettings as CommitOptions. Each query reads the current value on every call from
 * the action settings' commit options, the text component font or the spell-check settings, so
 * later changes show through without rebuilding the adapter. Query and getter names differ: for
 * example, isAmend2 reads isMissing and isSkipHooks reads isPreferStaged, so follow the pairing in
 * the code.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SettingsAdapter implements CommitOptions {
    final GlobalSettings settings;

    SettingsAdapter(GlobalSettings param) {
        this.settings = param;
    }

    @Override
    public boolean isAmend2() {
        return this.settings.getActionSettings().getCommitOptions().isMissing();
    }

    @Override
    public boolean isSignOff() {
        return this.settings.getActionSettings().getCommitOptions().isUntracked();
    }

    @Override
    public boolean isEditable() {
        return this.settings.getActionSettings().getCommitOptions().isTrimMessage();
    }

    @Override
    public boolean isSkipHooks() {
        return this.settings.getActionSettings().getCommitOptions().isPreferStaged();
    }

    @Override
    @NotNull
    public FontPreference getRepository() {
        return this.settings.getTextComponentSettings().getFont();
    }

    @Override
    public boolean isAmend() {
        return this.settings.getActionSettings().getCommitOptions().isMessageLineLimits();
    }

    @Override
    @Nullable
    public SpellChecker getSpellChecker() {
        // May return null; the nullable result is passed through unchanged.
        return this.settings.getSpellCheckSettings().getChecker();
    }

    @Override
    @NotNull
    public SubjectChoice getCommentMode() {
        return this.settings.getActionSettings().getCommitOptions().getCommentHandling();
    }
}
