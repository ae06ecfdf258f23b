/*
 * Supplies the progress phases that fetch output is matched against. Each phase is linked to the
 * phase it follows, and the list is passed to the base tracker so a shared sink sees output lines
 * mapped to phases.
 */
package norterex;

public class FetchProgress extends ProgressTracker {
  private static final ProgressPhase ENUMERATING = new ProgressPhase("Enumerating objects: ");
  private static final ProgressPhase COUNTING = new ProgressPhase("Counting objects: ", ENUMERATING);
  private static final ProgressPhase FINDING_SOURCES = new ProgressPhase("Finding sources: ", ENUMERATING);
  private static final ProgressPhase COMPRESSING = new ProgressPhase("Compressing objects: ", FINDING_SOURCES);
  public static final ProgressPhase RECEIVING = new ProgressPhase("Receiving objects: ", COMPRESSING);
  private static final ProgressPhase RESOLVING = new ProgressPhase("Resolving deltas: ", RECEIVING);
  public static final ProgressPhase UPDATING = new ProgressPhase("Updating files: ", RESOLVING);


  private static final ProgressPhase FILTERING = new ProgressPhase("Filtering content: ", UPDATING);

  /**
   * PHASES lists seven of the eight phases. FINDING_SOURCES appears only as the predecessor of
   * COMPRESSING.
   */
  private static final ProgressPhase[] PHASES = {ENUMERATING, COUNTING, COMPRESSING, RECEIVING, RESOLVING, UPDATING, FILTERING};

  public FetchProgress(ProgressSink monitor) {
    super(monitor, PHASES);
  }
}
