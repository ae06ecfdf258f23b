package norterex;

/**
 * Polled inside long diff loops; throwing aborts the work, and NONE never throws.
 */
public interface CancellationChecker
{
  void checkCancelled() throws DiffCancelledException;

  CancellationChecker NONE = () ->
  {
  };
}
