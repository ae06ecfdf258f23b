package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the worktrees named in {@code Removing worktrees/<name>: ...} lines.
 * Lines naming an unknown worktree only set {@link #unmatchedSeen}.
 */
class WorktreeRemovalHandler extends ForwardingOutputListener {

	final List removedWorktrees = new ArrayList();

	private final LinkedWorktrees repo;
	boolean unmatchedSeen;

	protected WorktreeRemovalHandler(LinkedWorktrees repo, OutputListener outputListener) {
		super(outputListener);
		this.repo = repo;
	}

	@Override
	public void printOutput(@NotNull String line) {
		// Collection runs before forwarding, so the entry is recorded even if the downstream
		// listener throws.
		collectRemoved(line);
		super.printOutput(line);
	}

	@Override
	public void printError(@NotNull String line) {
		collectRemoved(line);
		super.printError(line);
	}

	/**
	 * Only lines starting with the prefix count; a name must be non-empty and followed by ": ",
	 * else the line sets unmatchedSeen.
	 */
	private void collectRemoved(@NotNull String line) {
		String prefix = "Removing worktrees/";
		if (line.startsWith(prefix)) {
			String name = line.substring(prefix.length());
			int l = name.indexOf(": ");
			// A line with no ": " or with it at the start never reaches the lookup.
			LinkedWorktree wt = l > 0 ? repo.findWorktreeByName(name.substring(0, l)) : null;
			if (wt != null) {
				// The text after ": " is Git's reason for pruning, e.g. "gitdir file points to non-existent location".
				removedWorktrees.add(wt.withDetail(new OutputMessage(name.substring(l + 2), false, false, false)));
			} else {
				unmatchedSeen = true;
			}
		}
	}
}
