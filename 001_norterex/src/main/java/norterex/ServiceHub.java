/*
 * Holds one instance of each action group, all built in the constructor from the same ActionNamer;
 * only MainMenuFactory also receives the license info. The getters return these shared instances,
 * so every caller sees the same objects for the hub's lifetime.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ServiceHub {
  /**
   * 131072 is bit 17, combined with the platform's primary modifier.
   */
  public static final int FLAG_ONE = ShortcutKeys.primaryModifier | 131072;
  public static final int FLAG_TWO = ShortcutKeys.primaryModifier | '\uffff' + 1;
  private final WorktreeActions localBranches;
  private final ConflictActions remoteBranches;
  private final ConflictActions allBranches;
  private final ViewLayouts tags;
  private final CompareEditorMenuBar stashes;
  private final MainMenus status;
  private final MainMenuFactory history;
  private final ActionMenuBuilder files;

  public ServiceHub(@NotNull ReviewLicenseInfo firstVisibleColumn, @NotNull ActionNamer options) {
    super();
    this.history = new MainMenuFactory(firstVisibleColumn, options);
    this.status = new MainMenus(options);
    this.localBranches = new WorktreeActions(options);
    this.remoteBranches = new ConflictActions(false, options);
    this.allBranches = new ConflictActions(true, options);
    this.tags = new ViewLayouts(options);
    this.stashes = new CompareEditorMenuBar(options);
    this.files = new ActionMenuBuilder(options);
  }

  @NotNull
  public WorktreeActions getLocalBranches() {
    WorktreeActions branchActions = this.localBranches;
    return branchActions;
  }

  @NotNull
  public ConflictActions getBranches(boolean all) {
    // true returns the group built with true, and false returns the one built with false; both
    // groups share the same options.
    ConflictActions actions = all ? this.allBranches : this.remoteBranches;
    return actions;
  }

  @NotNull
  public ViewLayouts getTags() {
    ViewLayouts viewActions = this.tags;
    return viewActions;
  }

  @NotNull
  public MainMenus getStatus() {
    MainMenus statusActions = this.status;
    return statusActions;
  }

  @NotNull
  public MainMenuFactory getHistory() {
    MainMenuFactory revisionActions = this.history;
    return revisionActions;
  }

  @NotNull
  public CompareEditorMenuBar getStashes() {
    CompareEditorMenuBar stashActions = this.stashes;
    return stashActions;
  }

  @NotNull
  public ActionMenuBuilder getFiles() {
    ActionMenuBuilder fileActions = this.files;
    return fileActions;
  }
}
