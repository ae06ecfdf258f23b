/*
 * Result of LogUpdater.updateForNewLog, exposing only its LogUpdateDetails.
 */
package norterex;

public interface LogUpdateResult {

  LogUpdateDetails getDetails();
}
