/*
 * Listener with begin and end signals and updates that carry item lists.
 */
package norterex;

import java.util.List;

public interface ProgressListener {
	void begin();
	void update(List items);
	void end();
}
