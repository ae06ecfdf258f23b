/*
 * Reads and writes the graph view's preferences in one PrefsNode. Each boolean option goes through
 * a BooleanSetting bound to its key and the store, and its getter and setter pass straight
 * through. The search options live in the child node "filterConfiguration". The two enum options
 * are read into fields once at construction. Their setters update the field and write it back, but
 * the getters return only the field, so changes made to the store directly are not seen.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class GraphSettings {
  private final PrefsNode store;
  private final PersistentSearchOptions filterConfig;
  private final BooleanSetting includeTrackedBranches;
  private final BooleanSetting loadGravatars;
  private final BooleanSetting allowCommandsOnSpecialCommits;
  private final BooleanSetting enableHostingProvider;
  private final BooleanSetting allowMultipleWindowsForSameLocation;
  private final BooleanSetting showOnlyFirstParents;
  private final BooleanSetting topoFiltering;
  private ParentOrder commitSortOrder;
  private ParentMode subtreeFollowMode;

  public GraphSettings(PrefsNode store) {
    this.store = store;
    this.filterConfig = new PersistentSearchOptions(store.getOrAddChild("filterConfiguration"));
    this.includeTrackedBranches = new BooleanSetting("includeTrackedBranches", true, store);
    this.loadGravatars = new BooleanSetting("loadGravatars", true, store);
    this.allowCommandsOnSpecialCommits = new BooleanSetting("allowCommandsOnSpecialCommits", false, store);
    this.enableHostingProvider = new BooleanSetting("enableHostingProvider", true, store);
    this.allowMultipleWindowsForSameLocation = new BooleanSetting("allowMultipleWindowsForSameLocation", false, store);
    this.showOnlyFirstParents = new BooleanSetting("showOnlyFirstParents", false, store);
    this.topoFiltering = new BooleanSetting("topoFiltering", true, store);
    // getBoolean yields a Boolean that may be null. Only an explicit false selects AS_IS, so a
    // true or absent value gives MERGE_PARENTS_FIRST.
    Boolean groupBranches = ConfigUtils.getBoolean("groupCommitsByBranch", store);
    ParentOrder defaultCommitSortSetting = Boolean.FALSE.equals(groupBranches) ? ParentOrder.AS_IS : ParentOrder.MERGE_PARENTS_FIRST;
    // The derived order is passed to getEnum as its fallback.
    this.commitSortOrder = (ParentOrder)ConfigUtils.getEnum("commitSortOrder", defaultCommitSortSetting, ParentOrder.class, store);
    this.subtreeFollowMode = (ParentMode)ConfigUtils.getEnum("subtreeFollowMode", GraphOptions.DEFAULT_PREFERENCES, ParentMode.class, store);
  }

  public boolean isIncludeTrackedBranches() {
    return this.includeTrackedBranches.get();
  }

  public void setIncludeTrackedBranches(boolean value) {
    this.includeTrackedBranches.set(value);
  }

  @NotNull
  public ParentOrder getCommitSortOrder() {
    ParentOrder order = this.commitSortOrder;
    return order;
  }

  public void setCommitSortOrder(@NotNull ParentOrder order) {
    this.commitSortOrder = order;
    ConfigUtils.putEnum("commitSortOrder", order, this.store);
  }

  @NotNull
  public ParentMode getSubtreeFollowMode() {
    ParentMode mode = this.subtreeFollowMode;
    return mode;
  }

  public void setSubtreeFollowMode(@NotNull ParentMode mode) {
    // ALL_PARENTS is ignored: neither the field nor the store changes, and no error is raised.
    if (mode != ParentMode.ALL_PARENTS) {
      this.subtreeFollowMode = mode;
      ConfigUtils.putEnum("subtreeFollowMode", mode, this.store);
    }
  }

  public boolean isLoadGravatars() {
    return this.loadGravatars.get();
  }

  public void setLoadGravatars(boolean value) {
    this.loadGravatars.set(value);
  }

  public boolean isAllowCommandsOnSpecialCommits() {
    return this.allowCommandsOnSpecialCommits.get();
  }

  public void setAllowCommandsOnSpecialCommits(boolean value) {
    this.allowCommandsOnSpecialCommits.set(value);
  }

  /**
   * Only these two accessors lock on this object; the other accessors do not synchronize.
   */
  public synchronized boolean isEnableHostingProvider() {
    return this.enableHostingProvider.get();
  }

  public synchronized void setEnableHostingProvider(boolean value) {
    this.enableHostingProvider.set(value);
  }

  public boolean isAllowMultipleWindowsForSameLocation() {
    return this.allowMultipleWindowsForSameLocation.get();
  }

  public void setAllowMultipleWindowsForSameLocation(boolean value) {
    this.allowMultipleWindowsForSameLocation.set(value);
  }

  public boolean isShowOnlyFirstParents() {
    return this.showOnlyFirstParents.get();
  }

  public void setShowOnlyFirstParents(boolean value) {
    this.showOnlyFirstParents.set(value);
  }

  public boolean isTopoFiltering() {
    return this.topoFiltering.get();
  }

  public void setTopoFiltering(boolean value) {
    this.topoFiltering.set(value);
  }

  public PersistentSearchOptions getFilterConfig() {
    return this.filterConfig;
  }
}
