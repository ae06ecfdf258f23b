/*
 * Collects object statistics from output lines of the form "key: number", keeping the last valid
 * value seen for each of seven keys, and builds an ObjectStats from them in toStats. toStats
 * reflects only the lines seen so far, and any key never seen stays 0.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Parses object count lines ({@code count: 12}, {@code size-pack: 34}, ...) into {@link ObjectStats}.
 */
public class CountObjectsParser extends ForwardingOutputListener {

	private int objectCount;
	private int objectSize;
	private int inPackCount;
	private int sizePack;
	private int packCount;
	private int prunePackable;
	private int garbageCount;

	public CountObjectsParser(@NotNull OutputListener outputListener) {
		super(outputListener);
	}

	@Override
	public void printOutput(@NotNull String line) {
		// Every line is tested against every key; the prefixes include ": ", so "size-pack: 34"
		// does not match "size: " and only sizePack becomes 34.
		objectCount = parseCount("count", objectCount, line);
		objectSize = parseCount("size", objectSize, line);
		inPackCount = parseCount("in-pack", inPackCount, line);
		sizePack = parseCount("size-pack", sizePack, line);
		packCount = parseCount("packs", packCount, line);
		prunePackable = parseCount("prune-packable", prunePackable, line);
		garbageCount = parseCount("garbage", garbageCount, line);
	}

	public ObjectStats toStats() {
		return new ObjectStats(objectCount, objectSize, inPackCount, sizePack, packCount, prunePackable, garbageCount);
	}

	/**
	 * defaultValue is the field's current value, so "count: 12 " gives 12 after trimming, while
	 * "count: abc" keeps the previous count.
	 */
	private int parseCount(String key, int defaultValue, String line) {
		String prefix = key + ": ";
		if (!line.startsWith(prefix)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(line.substring(prefix.length()).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
