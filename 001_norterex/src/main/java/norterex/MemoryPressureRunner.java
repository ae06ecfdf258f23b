package norterex;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug action, off by default, that allocates 100 MB on each run and keeps it, so memory pressure
 * builds up until the application runs out of memory.
 */
public class MemoryPressureRunner extends Action {
	private static final int CHUNK_SIZE = 100 * 1024 * 1024;

	private static final List<byte[]> allocated = new ArrayList<>();

	public MemoryPressureRunner() {
		setState(ActionState.off);
	}

	@Override
	protected void execute() {
		// The static list keeps every chunk reachable. After three runs the log reads "Allocated
		// 300 MB".
		allocated.add(new byte[CHUNK_SIZE]);
		Log.getLogger("norterex.debug").info("Allocated " + allocated.size() * 100 + " MB");
	}
}
