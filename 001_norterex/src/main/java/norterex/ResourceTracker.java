package norterex;

/**
 * Hands the memory of a closed repository tab back: once a tab has disposed its views and model,
 * a garbage collection is run if more than 70% of the maximum heap is still in use.
 */
final class ResourceTracker {
	private static final Logger2 log = Log.getLogger("norterex.std.resources");

	private ResourceTracker() {
	}

	static void release() {
		final Runtime runtime = Runtime.getRuntime();
		// Counts only the allocated heap minus its free part; heap not yet allocated up to
		// maxMemory is not counted.
		final long usedMemory = runtime.totalMemory() - runtime.freeMemory();
		// For example, with a 1000 MB maximum, 699 MB used keeps the heap as it is.
		if ((double)usedMemory < (double)runtime.maxMemory() * 0.7D) {
			return;
		}

		final long start = System.currentTimeMillis();
		System.gc();
		// System.gc is only a request, and other threads keep allocating, so freed can be zero or
		// negative.
		final long freed = usedMemory - (runtime.totalMemory() - runtime.freeMemory());
		log.info("Released tab resources: " + freed + " bytes freed in " + (System.currentTimeMillis() - start) + "ms.");
	}
}
