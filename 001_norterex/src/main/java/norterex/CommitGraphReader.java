package norterex;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * The commit-graph of a repository, as Git writes it below objects/info: either the single file
 * commit-graph or the layers listed in commit-graphs/commit-graph-chain, base layer first.
 * Positions are global over all layers. Without any commit-graph it holds no layers.
 */
class CommitGraphReader implements AutoCloseable {
	private static final Logger2 LOG = Log.getLogger("git.node.cache");

	/**
	 * Oldest (base) layer first.
	 */
	@NotNull
	private final CommitGraphLayer[] layers;

	/**
	 * Opens the commit-graph below the common dir. Like Git, the single file wins over a chain.
	 */
	@NotNull
	public static CommitGraphReader open(@NotNull Path commonDir) throws IOException {
		Path infoDir = commonDir.resolve("objects").resolve("info");
		Path singleFile = infoDir.resolve("commit-graph");
		Path chainFile = infoDir.resolve("commit-graphs").resolve("commit-graph-chain");

		List<Path> layerFiles = new ArrayList<>();
		if (Files.isRegularFile(singleFile)) {
			layerFiles.add(singleFile);
		}
		else if (Files.isRegularFile(chainFile)) {
			for (String line : Files.readAllLines(chainFile, StandardCharsets.UTF_8)) {
				String hash = line.trim();
				if (!hash.isEmpty()) {
					layerFiles.add(chainFile.resolveSibling("graph-" + hash + ".graph"));
				}
			}
		}

		List<CommitGraphLayer> layers = new ArrayList<>();
		try {
			for (Path file : layerFiles) {
				layers.add(new CommitGraphLayer(file, layers.toArray(new CommitGraphLayer[0])));
			}
		} catch (IOException e) {
			for (CommitGraphLayer layer : layers) {
				layer.close();
			}
			throw e;
		}
		return new CommitGraphReader(layers.toArray(new CommitGraphLayer[0]));
	}

	private CommitGraphReader(@NotNull CommitGraphLayer[] layers) {
		this.layers = layers;
	}

	public boolean isPresent() {
		return layers.length > 0;
	}

	/**
	 * The checksum of the top layer, which also covers its base layers; zero without a
	 * commit-graph.
	 */
	@NotNull
	public BigInteger getChecksum() {
		return isPresent() ? new BigInteger(top().getChecksum().toHexString(), 16) : BigInteger.ZERO;
	}

	/**
	 * The number of commits in all layers.
	 */
	public int getVersion() {
		return isPresent() ? top().getCommitCount() : 0;
	}

	/**
	 * Returns the global position of the commit, or -1 if it is not in the commit-graph.
	 */
	public int findPosition(@NotNull Sha1Digest id) throws IOException {
		for (CommitGraphLayer layer : layers) {
			int position = layer.findIndex(id);
			if (position >= 0) {
				return position;
			}
		}
		return -1;
	}

	public void readCommit(int position, @NotNull CommitGraphEntry info) throws IOException {
		for (CommitGraphLayer layer : layers) {
			if (position < layer.getCommitCount()) {
				layer.readCommit(position, info);
				return;
			}
		}
		throw new IOException("Index " + position + " is too large.");
	}

	/**
	 * Fills the info and returns true if the commit is in the commit-graph.
	 */
	public boolean fillCommitInfo(@NotNull Sha1Digest id, @NotNull CommitGraphEntry info) throws IOException {
		int position = findPosition(id);
		if (position < 0) {
			return false;
		}
		readCommit(position, info);
		return true;
	}

	@NotNull
	public Set<Sha1Digest> getAllCommits() throws IOException {
		Set<Sha1Digest> ids = new HashSet<>();
		for (CommitGraphLayer layer : layers) {
			ids.addAll((Set<Sha1Digest>) layer.readOids());
		}
		return ids;
	}

	/**
	 * Compares the parents of every commit in the graph with the parents read from the commit
	 * object. Commits listing a parent twice go to duplicateParents, commits whose parents differ
	 * go to inconsistentParents.
	 */
	public void verify(@NotNull GitRepository repository, @NotNull Consumer<Sha1Digest> duplicateParents, @NotNull Consumer<Inconsistency> inconsistentParents) throws IOException, MissingObjectException2 {
		CommitGraphEntry info = new CommitGraphEntry();
		int count = getVersion();
		for (int position = 0; position < count; position++) {
			readCommit(position, info);
			Sha1Digest id = info.getCommitId();
			List<Sha1Digest> graphParents = new ArrayList<>();
			if (info.getFirstParent() != null) {
				graphParents.add(info.getFirstParent());
			}
			if (info.getParents() != null) {
				graphParents.addAll((List<Sha1Digest>) info.getParents());
			}
			else if (info.getSecondParent() != null) {
				graphParents.add(info.getSecondParent());
			}

			if (new HashSet<>(graphParents).size() != graphParents.size()) {
				duplicateParents.accept(id);
			}

			List<Sha1Digest> commitParents = repository.readCommitObject(id, false, true).getParents();
			if (!commitParents.equals(graphParents)) {
				inconsistentParents.accept(new Inconsistency(id, commitParents, graphParents));
			}
		}
	}

	/**
	 * Closes every layer; a failure to close is only logged.
	 */
	@Override
	public void close() {
		for (CommitGraphLayer layer : layers) {
			try {
				layer.close();
			} catch (IOException e) {
				LOG.warn("Closing commit-graph failed: " + e.getMessage());
			}
		}
	}

	@NotNull
	private CommitGraphLayer top() {
		return layers[layers.length - 1];
	}

	/**
	 * A commit whose parents in the commit-graph differ from those of its commit object.
	 */
	static final class Inconsistency {
		@NotNull
		final Sha1Digest id;
		@NotNull
		final List<Sha1Digest> commitParents;
		@NotNull
		final List<Sha1Digest> graphParents;

		Inconsistency(@NotNull Sha1Digest id, @NotNull List<Sha1Digest> commitParents, @NotNull List<Sha1Digest> graphParents) {
			this.id = id;
			this.commitParents = commitParents;
			this.graphParents = graphParents;
		}
	}
}
