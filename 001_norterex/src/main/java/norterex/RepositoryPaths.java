/*
 * Lists the repositories that enclose the working tree containing a directory, climbing one
 * directory at a time. A parent working tree is accepted only if a status scan of it reports the
 * inner tree's relative path as modified. The climb stops at the root, at a directory with no
 * working tree, when relativizing fails, or when the parent rejects or fails the scan. Accepted
 * parents come outermost first, and the starting tree itself is not included.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RepositoryPaths
{
	private static final Logger2 log = Log.getLogger("norterex.repository.utils");
	// /////
	@NotNull
	public static List<Path> findParentRepositories(@NotNull Path subdir, @NotNull ConfigContext config, @NotNull RepositoryClientFactory environmentFactory)
	{
		List<Path> result = null;
		// A directory outside any working tree yields an empty list.
		Path workTree = GitRepository.findWorkingTree(subdir, config);
		if (workTree == null)
			result = Collections.emptyList();
		else
		{
			result = new ArrayList<>();
			while (true)
			{
				final Path parent = workTree.getParent();
				if (parent == null)
					break;
				Assertions.assertTrue(!parent.normalize().equals(workTree.normalize()));

				final Path parentWorkTree = GitRepository.findWorkingTree(parent, config);
				if (parentWorkTree == null)
					break;

				final FsPath subdirPath = PathConverter.relativize(parentWorkTree, workTree);
				if (subdirPath == null)
				{
					log.warn("Failed to determine relative path between '" + workTree + "' and '" + parentWorkTree + "'");
					break;
				}

				boolean badParent = false;

				// The client is closed by try-with-resources, also when a GitException is thrown.
				try (RepositoryClient environment = environmentFactory.createClientEnvironment(new FilePath(parentWorkTree)))
				{
					final ScanFilter context = environment.getWorkTree();
					// The scan is seeded with a single submodule ref, marked MODIFIED, for the
					// inner tree's relative path.
					final StatusScanner2 scanner = StatusScanner2.create(ScanResult.of(Collections.singleton(new SubmoduleRef(subdirPath, ChangeType.MODIFIED))), context);

					scanner.scanAndGetState(scanner.getInitializedRanges(), StatusVisitor.NO_OP);
					if (!scanner.getModifiedPaths().contains(subdirPath))
					{
						log.warn("Parent repository '" + parentWorkTree + "' does not know about submodule '" + subdirPath + "', hence stopping now.");
						badParent = true;
					}
				}
				catch (GitException e)
				{
					log.warn(e.getMessage());
					badParent = true;
				}

				if (badParent)
					break;
				// outer repositories are prepended, so the outermost comes first
				workTree = parentWorkTree;
				// For tree c inside b inside a, b is added first and a is then inserted before it,
				// giving [a, b].
				result.add(0, workTree);
			}
		}
		return result;
	}
}
