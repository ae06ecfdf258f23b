/*
 * Typed access to commit preferences in a PrefsNode. Each boolean setting and the commit-all value
 * is wrapped with its key and default. Comment handling is kept as a SubjectChoice mapped to the
 * strings "keep" and "strip". The constructor reads comment handling once, and after that only
 * setCommentHandling changes it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CommitSettings {
  private final PrefsNode preferences;
  private final RangedValue commitAll;
  private final BooleanSetting missing;
  private final BooleanSetting untracked;
  private final BooleanSetting preferStaged;
  private final BooleanSetting messageLineLimits;
  private final BooleanSetting trimMessage;
  private SubjectChoice commentHandling;

  public CommitSettings(@NotNull PrefsNode preferences) {
    this.preferences = preferences;
    this.commitAll = new RangedValue("commitAll", 0, preferences);
    this.missing = new BooleanSetting("missing", true, preferences);
    this.untracked = new BooleanSetting("untracked", false, preferences);
    this.preferStaged = new BooleanSetting("preferStaged", true, preferences);
    this.messageLineLimits = new BooleanSetting("messageLineLimits", false, preferences);
    this.trimMessage = new BooleanSetting("trimMessage", true, preferences);
    // A missing or unknown string falls back to ASK; "Keep" with a capital K, for example, is not
    // recognized.
    String raw = preferences.getString("commentHandling", null);
    if ("keep".equals(raw)) {
      this.commentHandling = SubjectChoice.LITERAL;
    } else if ("strip".equals(raw)) {
      this.commentHandling = SubjectChoice.DISCARD;
    } else {
      this.commentHandling = SubjectChoice.ASK;
    }
    // Runs on every construction, so any stored "monospaceFont" value is removed.
    preferences.remove("monospaceFont");
  }

  public boolean isMissing() {
    return this.missing.get();
  }

  public void setMissing(boolean value) {
    this.missing.set(value);
  }

  public boolean isUntracked() {
    return this.untracked.get();
  }

  public void setUntracked(boolean value) {
    this.untracked.set(value);
  }

  public boolean isPreferStaged() {
    return this.preferStaged.get();
  }

  public void setPreferStaged(boolean value) {
    this.preferStaged.set(value);
  }

  public boolean isMessageLineLimits() {
    return this.messageLineLimits.get();
  }

  public void setMessageLineLimits(boolean value) {
    this.messageLineLimits.set(value);
  }

  public boolean isTrimMessage() {
    return this.trimMessage.get();
  }

  public void setTrimMessage(boolean value) {
    this.trimMessage.set(value);
  }

  @NotNull
  public SubjectChoice getCommentHandling() {
    SubjectChoice result = this.commentHandling;
    return result;
  }

  public void setCommentHandling(@NotNull SubjectChoice value) {
    // Setting the current value writes nothing.
    if (value == this.commentHandling) return;
    this.commentHandling = value;
    if (value == SubjectChoice.LITERAL) {
      this.preferences.putString("commentHandling", "keep");
    } else if (value == SubjectChoice.DISCARD) {
      this.preferences.putString("commentHandling", "strip");
    } else {
      // ASK is stored as an absent key, which the constructor maps back to ASK, so all three
      // choices survive a reload.
      this.preferences.remove("commentHandling");
    }
  }

  public int getCommitAllLimit() {
    // The value is bounded by 0 and 2 only when read; setCommitAllLimit stores the raw value, so a
    // stored 5 reads back as 2.
    return RangeUtils.clamp(0, this.commitAll.getValue(), 2);
  }

  public void setCommitAllLimit(int value) {
    this.commitAll.setValue(value);
  }
}
