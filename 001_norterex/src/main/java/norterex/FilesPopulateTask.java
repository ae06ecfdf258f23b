/*
 * Runs a ModificationsPopulator as a queued task. However the run ends, it then clears the owner's
 * populatingLocation so a later update can populate again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class FilesPopulateTask implements StoppableTask {
	final ModificationsPopulator task;
	final FilesPopulator owner;

	FilesPopulateTask(FilesPopulator owner, ModificationsPopulator task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public String getName() {
		return this.task.getName();
	}

	@Override
	public void run2(@NotNull Flag cancelToken) throws CancelledException4 {
		if(cancelToken == null) {
			reportNullArgument(0);
		}

		try {
			this.task.run2(cancelToken);
		} finally {
			// Locking on the owner matches the synchronized blocks in FilesPopulator.update that
			// read and set this field.
			synchronized (this.owner) {
				this.owner.populatingLocation = null;
			}
		}

	}

	private static void reportNullArgument(int i) {
		String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
		throw new IllegalArgumentException(message);
	}
}
