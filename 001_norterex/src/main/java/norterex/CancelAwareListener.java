/*
 * Status visitor that ignores every entry, file-change and content-state event and answers
 * cancellation queries by reading the wrapped flag, so a scan can poll isCancelled while doing no
 * work per entry. A null passed to any @NotNull parameter throws IllegalArgumentException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CancelAwareListener implements StatusVisitor {

	private final Flag flag;

	public CancelAwareListener(@NotNull Flag flag) {
		if (flag == null) {
			reportNullArgument(0);
		}

		this.flag = flag;
	}

	@Override
	public void onEntryStatus(@NotNull DetailedStatus args) {
		if (args == null) {
			reportNullArgument(1);
		}

	}

	@Override
	public void onFileChange(@NotNull PathStatus args, @NotNull ChangeType changeType) {
		if (args == null) {
			reportNullArgument(2);
		}

		if (changeType == null) {
			reportNullArgument(3);
		}

	}

	@Override
	public void onContentState(@NotNull GitStatusEntry args) {
		if (args == null) {
			reportNullArgument(4);
		}

	}

	@Override
	public boolean isCancelled() {
		return this.flag.isRaised();
	}

	/**
	 * Throws the exception for a failed @NotNull check; the index identifies the check.
	 */
	private static void reportNullArgument(int index) {
		Object[] arguments = new Object[1];
		// The index maps to a parameter position: index 3 is changeType, the second parameter of
		// onFileChange, so it reports "1"; every other index reports "0".
		switch (index) {
			case 1:
			case 2:
			case 4:
			default:
				arguments[0] = "0";
				break;
			case 3:
				arguments[0] = "1";
		}

		String message = String.format("Argument %s for @NotNull parameter must not be null", arguments);
		throw new IllegalArgumentException(message);
	}

}
