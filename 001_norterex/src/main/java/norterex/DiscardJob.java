package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Discards the local changes of the given files after the user confirmed it: tracked files are
 * restored from the Index, untracked files are deleted. Runs per repository, and submodules are
 * synced afterwards.
 */
final class DiscardJob implements CommandHandler {
	private final Collection files;
	@NotNull
	private final OperationHost operationHost;
	@NotNull
	private final ActionOptions options;
	@Nullable
	private final GlobalStashSettingsProvider stashSettings;

	DiscardJob(@NotNull Collection files, @NotNull OperationHost operationHost, @NotNull ActionOptions options, @Nullable GlobalStashSettingsProvider stashSettings) {
		this.files = files;
		this.operationHost = operationHost;
		this.options = options;
		this.stashSettings = stashSettings;
	}

	@Override
	@NotNull
	public Set getCommandNames() {
		return PathPatterns.toRootPaths(RepositoryEntry.collectRepositories(this.files));
	}

	@Override
	@Nullable
	public EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag cancel) throws GitException {
		// Keeps the selection order of the paths within each repository.
		Map<RepositoryInfo, List<FsPath>> pathsByRepository = new LinkedHashMap<>();
		for (TreeProvider file : (Collection<TreeProvider>) this.files) {
			pathsByRepository.computeIfAbsent(file.getTreeRoot(), repository -> new ArrayList<>()).add(file.getRefName());
		}

		for (Map.Entry<RepositoryInfo, List<FsPath>> entry : pathsByRepository.entrySet()) {
			RepositoryInfo repository = entry.getKey();
			LOG.info("Discard " + repository + " (files=" + entry.getValue() + ")");
			try (RepositoryClient client = factory.createClientEnvironment(repository)) {
				Set untracked = new HashSet(client.createLsFilesCommand().listUntracked());
				List<FsPath> tracked = new ArrayList<>();
				List<FsPath> toDelete = new ArrayList<>();
				for (FsPath path : entry.getValue()) {
					(untracked.contains(path) ? toDelete : tracked).add(path);
				}

				SubmodulesUpdater.runUpdate(new OperationStep() {
					@Override
					public boolean run(@NotNull RepositoryClient env, @NotNull CommandOutputSink out, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink stepProgress, @NotNull Flag stop) throws GitException {
						if (!tracked.isEmpty()) {
							// Restores the working tree files from the Index.
							env.createGitCheckoutCommand().checkoutList(tracked, false, out.getMonitor(), stepProgress);
						}
						for (FsPath path : toDelete) {
							Path file = repository.toPath(path);
							if (!PathUtils.deleteFile(file)) {
								throw new GitException("Can't delete '" + path.getPathString() + "'.");
							}
						}
						return true;
					}
				}, OnOffAlways.on, client, this.operationHost, this.options, output, listener, progress, cancel);
			} finally {
				this.options.getChangeCallback().onComplete(repository);
				listener.notifyChanged(new ChangedEvent(repository, FsPath.ROOT), ChangeType.INFINITY, false);
			}
		}
		return null;
	}
}
