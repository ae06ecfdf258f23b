package norterex;

/**
 * Outcome of a revelation; only UPDATED means the pass finished without error or limit.
 */
enum RevelationStatus
{
  /**
  * No errors.
  */
  UPDATED,

  /**
  * Could not revel because of an error.
  */
  REVELATION_FAILED,

  /**
  * Could not revel because of reaching a commit limit.
  */
  REVELATION_COMMIT_LIMIT_REACHED
}
