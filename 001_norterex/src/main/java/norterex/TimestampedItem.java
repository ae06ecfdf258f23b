/*
 * An item that exposes a date and a refresh operation.
 */
package norterex;

import java.util.Date;

public interface TimestampedItem {

  Date getDate();

  void refresh();

}
