package norterex;

import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.ai.LlmStub;

/**
 * The AI commit message compose job against the LLM stand-in on localhost, configured through the
 * repository's ai-llm settings: the diff of the selected changes goes into the prompt and the
 * streamed reply becomes the message.
 */
class AiCommitMessageComposeTest {

	@TempDir
	Path dir;
	private final GitOpsFixture fx = new GitOpsFixture();
	private LlmStub server;
	private Path repo;
	private final List<String> texts = new ArrayList<>();
	private final List<IOException> failures = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		server = LlmStub.start(0);
		server.addModel("stub-model");
		server.addApiKey("sk-stub");
		repo = GitOpsFixture.repo(dir, "w");
	}

	@AfterEach
	void stop() {
		server.close();
	}

	private void configure(String type, String model) throws Exception {
		git(repo, "config", "ai-llm.stub.type", type);
		git(repo, "config", "ai-llm.stub.url", server.getBaseUrl() + (type.equals("openai") ? "v1" : ""));
		git(repo, "config", "ai-llm.stub.model", model);
		git(repo, "config", "ai-llm.stub.apiKey", "sk-stub");
	}

	/**
	 * As AiCommitMessageCompose.loadOptions joins the composer for the repository's first profile,
	 * with a task runner that runs the generation at once and keeps what it streams and reports.
	 */
	private void generate(Set<String> staged, Set<String> unstaged, Set<String> untracked) throws Exception {
		RepositoryInfo repository;
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			repository = RepositoryInfo.openWithDefaults(repo, client.openRepository(), GitOpsFixture.GIT);
		}
		CommitMessagePrompt profile = AiConfig.load(repository.getCredentials(), repository.getConfig()).getCommitProfiles().getFirst();
		// the key comes from the ai-llm section, so the provider asks nothing of the application
		ActionOptions options = (ActionOptions) Proxy.newProxyInstance(ActionOptions.class.getClassLoader(), new Class<?>[] {ActionOptions.class},
				(proxy, method, args) -> null);
		AiHttpConnection connection = profile.getLlm().connect(new AiLogSink(null, "commit-message-compose"),
				AiApiKeyProvider.create(repository, options, GitOpsFixture.SCOPE));
		MessageTaskRunner runner = (composer, requestId, task, scope) -> task.run(
				output -> texts.add(((TextAccess) output).substring(0, ((TextAccess) output).length())), reasoning -> {},
				failure -> failures.add((IOException) failure), Flag.NONE);
		UsageStats stats = UsageStats.load(SettingsPersistenceTest.paths(dir), null, new HashSet<>());
		new CommitMessageComposer(connection, profile, fx, runner, stats, "ai.commitMessageGeneration.")
				.generate(new CommitFilter(new FilePath(repo), null, paths(staged), paths(unstaged), paths(untracked), false, true), "", "1", null);
	}

	private static Set<FsPath> paths(Set<String> names) {
		Set<FsPath> paths = new HashSet<>();
		names.forEach(name -> paths.add(FsPath.fromPath(name)));
		return paths;
	}

	@Test
	void stagedChangesBecomeTheStreamedMessage() throws Exception {
		configure("openai", "stub-model");
		GitOpsFixture.write(repo, "a.txt", "b\nc\n");
		GitOpsFixture.write(repo, "notes.md", "new\n");
		git(repo, "add", "a.txt", "notes.md");
		GitOpsFixture.write(repo, "a.txt", "unstaged\n");

		generate(Set.of("a.txt", "notes.md"), Set.of("a.txt"), Set.of());

		assertEquals(List.of(), failures);
		assertTrue(texts.size() > 1, "streamed in pieces");
		assertEquals("Update a.txt, notes.md\n\n- a.txt: 2 line(s) added, 1 removed\n- notes.md (new): 1 line(s) added, 0 removed", texts.getLast());
		assertTrue(server.getPrompts().getFirst().startsWith(CommitMessagePrompt.DEFAULT_PROMPT + "\n\nThe changes as Git diff:\n\ndiff --git a/a.txt b/a.txt"));
	}

	@Test
	void withoutStagedChangesTheWorkingTreeIsDescribed() throws Exception {
		configure("ollama", "stub-model");
		GitOpsFixture.write(repo, "a.txt", "changed\n");
		GitOpsFixture.write(repo, "todo.txt", "one\ntwo\n");

		generate(Set.of(), Set.of("a.txt"), Set.of("todo.txt"));

		assertEquals(List.of(), failures);
		assertEquals("Update a.txt, todo.txt\n\n- a.txt: 1 line(s) added, 1 removed\n- todo.txt (new): 2 line(s) added, 0 removed", texts.getLast());
	}

	@Test
	void failuresReachTheComposer() throws Exception {
		configure("openai", "gpt-missing");
		GitOpsFixture.write(repo, "a.txt", "b\n");
		generate(Set.of(), Set.of("a.txt"), Set.of());
		assertEquals("The model 'gpt-missing' does not exist.", failures.getLast().getMessage());

		generate(Set.of(), Set.of(), Set.of());
		assertEquals("No modifications found", failures.getLast().getMessage());

		git(repo, "config", "ai-commit-message.maxDiffSize", "10");
		generate(Set.of(), Set.of("a.txt"), Set.of());
		assertTrue(failures.getLast().getMessage().startsWith("The Git diff is too large."), failures.getLast().getMessage());
		assertEquals(List.of(), server.getPrompts());
		assertEquals(List.of(), texts);
	}
}
