/*
 * Wraps an output listener for bisect runs and stores in the shared holder the id from any line
 * that reads commit followed by a valid id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class BisectOutputHandler extends ForwardingOutputListener {
	final ObjectHolder result;

	BisectOutputHandler(BisectCommand command, OutputListener listener, ObjectHolder holder) {
		super(listener);
		this.result = holder;
	}

	@Override
	public void printOutput(@NotNull String line) {
		// Remembers the commit id from a "commit <id>" output line
		if (line.startsWith("commit ")) {
			String tail = line.substring("commit ".length());
			if (ObjectIds.isValidId(tail)) {
				this.result.swapValue(ObjectIds.parseId(tail));
			}
		}

		// Every line is still forwarded.
		super.printOutput(line);
	}
}
