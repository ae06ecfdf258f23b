package norterex;

import static norterex.HelperTestApplication.git;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.core.prop.ConfigProperty;

/**
 * "Search for Repositories" without its dialog: the search below a folder (RepositorySearch with
 * the dialog's ReviewStorage), the dialog's candidate list, and what its OK adds to the
 * repositories list.
 */
class RepositorySearchTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void identity() {
		SettingsPersistenceTest.identity();
	}

	private static Path repository(Path path) throws Exception {
		Files.createDirectories(path);
		git(path, "init", "-q");
		Files.writeString(path.resolve("file.txt"), "x\n");
		git(path, "add", ".");
		git(path, "-c", "user.name=T", "-c", "user.email=t@t", "commit", "-qm", "init");
		return path;
	}

	/**
	 * The repositories the dialog would list as selected, as its DefaultSearcher collects them.
	 */
	private static List<FoundRepository> search(AppModel model, Path root) {
		List<FoundRepository> found = new ArrayList<>();
		Set<FoundRepository> selected = new HashSet<>();
		new RepositorySearch(new ReviewStorage(model.getSettings().getGitSettings())) {
			@Override
			protected void onRepositoryFound(FoundRepository repository) {
				RepositoryLocator known = model.getWorkspace();
				if (known.findRepository(repository.directory) == null && known.findRepository(repository.repositoryPath) == null) {
					FoundRepository.addCandidate(repository, found, selected);
				}
			}
		}.search(root, ProgressSink.NONE, Flag.NONE);
		return new ArrayList<>(selected);
	}

	@Test
	void searchAddsNestedRepositoriesWithGroupsOfTheirFolders() throws Exception {
		Path work = dir.resolve("work");
		Path app = repository(work.resolve("app"));
		Path library = repository(dir.resolve("library"));
		git(app, "-c", "protocol.file.allow=always", "submodule", "add", "-q", library.toString(), "lib");
		git(app, "worktree", "add", "-q", work.resolve("app-feature").toString());
		repository(work.resolve("group/b"));
		repository(work.resolve("group/c"));
		repository(work.resolve("group/deep/x/d"));
		repository(work.resolve(".hidden/e"));
		AppPaths paths = SettingsPersistenceTest.paths(dir);
		AppModel model = SettingsPersistenceTest.start(paths);
		model.getSettings().getGitSettings().setExecutable(HelperTestApplication.GIT);

		List<FoundRepository> found = search(model, work);
		// into an empty list (ScanTask): groups mirror the folders that hold repositories
		FoundRepository.attachRepositories(model.getWorkspace(), found);
		model.saveAll();

		RepositoryLocator repositories = SettingsPersistenceTest.start(paths).getWorkspace();
		Set<String> listed = new HashSet<>();
		for (Object repository : repositories.getRepositories()) {
			List<String> path = new ArrayList<>();
			for (Object group : repositories.getGroupPath((RepositoryListEntry) repository)) {
				path.add(((ExpandableNode) group).getName());
			}
			path.add(((RepositoryListEntry) repository).getName());
			listed.add(String.join("/", path));
		}
		// the submodule is part of its repository, the hidden folder is not searched
		String top = work.toString();
		assertEquals(Set.of(top + "/app", top + "/app-feature", top + "/group/b", top + "/group/c", top + "/group/x/d"), listed);
	}

	@Test
	void laterFindsGetUniqueNamesAndTheGroupOfTheirNeighbours() throws Exception {
		Path work = dir.resolve("work");
		AppModel model = SettingsPersistenceTest.start(SettingsPersistenceTest.paths(dir));
		model.getSettings().getGitSettings().setExecutable(HelperTestApplication.GIT);
		RepositoryLocator repositories = model.getWorkspace();
		ExpandableNode group = repositories.addGroup("Group", null);
		repositories.addRepository("b", repository(work.resolve("group/b")), group);
		repository(work.resolve("group/new"));
		repository(work.resolve("one/site"));
		repository(work.resolve("two/site"));

		System.setProperty("norterex.repository.suggestMostAppropriateGroup", "true");
		ConfigProperty.resetCache();
		try {
			List<FoundRepository> found = search(model, work);
			assertEquals(3, found.size(), found.toString());
			// into a list that has repositories already (ScanTask hands the nodes to the tree)
			Set<RepositoryListEntry> added = FoundRepository.buildRepositoryNodes(found, repositories);
			assertEquals(3, added.size());
		}
		finally {
			System.clearProperty("norterex.repository.suggestMostAppropriateGroup");
			ConfigProperty.resetCache();
		}
		RepositoryListEntry fresh = repositories.findRepository(work.resolve("group/new"));
		assertEquals(group, repositories.getGroup(fresh));
		assertEquals("new", fresh.getName());
		assertEquals("one - site", repositories.findRepository(work.resolve("one/site")).getName());
		assertEquals("two - site", repositories.findRepository(work.resolve("two/site")).getName());
	}
}
