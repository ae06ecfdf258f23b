/*
 * Receives drag lifecycle events: start with the dragged items, finish, or cancel.
 */
package norterex;

import java.util.List;

public interface DragCallback {
	void onCancel();

	void onStart(List items);

	void onFinish();
}
