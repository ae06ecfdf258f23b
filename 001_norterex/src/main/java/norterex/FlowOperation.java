package norterex;

public interface FlowOperation {

  /**
   * Executes or simulates the operation.
   *
   * If called during simulation mode, {@code progressReporter} may be used to report the progress.
   */
  void runOperation(OutputListener outputListener, ProgressSink progressReporter) throws GitException;

}
