package norterex;

public interface CancellationChecker
{
  void checkCancelled() throws CancelledException3;

  /**
   * A checker that never cancels.
   */
  CancellationChecker NONE = () ->
  {
  };
}
