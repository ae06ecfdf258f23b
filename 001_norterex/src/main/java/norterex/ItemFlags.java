package norterex;

/**
 * Tracking state of a local branch: whether it tracks a remote branch, and which problem with the
 * tracking applies, if any.
 */
public final class ItemFlags {
  /**
   * All fields are final, so an instance never changes after construction.
   */
  private final boolean tracking;
  private final boolean nameDifferent;
  private final boolean broken;
  private final boolean configMissing;

  /**
   * @param tracking      a tracked remote branch is configured
   * @param nameDifferent the tracked branch has another name than the local branch
   * @param broken        the tracked branch is configured but does not exist
   * @param configMissing no tracking is configured although a same-named remote branch exists
   */
  public ItemFlags(boolean tracking, boolean nameDifferent, boolean broken, boolean configMissing) {
    // Stored as given; the constructor does not check how the flags combine.
    this.tracking = tracking;
    this.nameDifferent = nameDifferent;
    this.broken = broken;
    this.configMissing = configMissing;
  }

  public boolean isTracking() {
    return tracking;
  }

  public boolean isNameDifferent() {
    return nameDifferent;
  }

  public boolean isBroken() {
    return broken;
  }

  public boolean isConfigMissing() {
    return configMissing;
  }
}
