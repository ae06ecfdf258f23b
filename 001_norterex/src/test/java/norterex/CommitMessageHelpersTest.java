package norterex;

import static norterex.GitOpsFixture.git;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commit message helpers that run without a window, over a repository made with the real git:
 * the commit template, comment lines and rewrapping, JIRA issue text, and the AI commit message
 * settings, prompt and reply parsing (no LLM is called).
 */
class CommitMessageHelpersTest {

	@TempDir
	Path dir;
	private final GitOpsFixture fx = new GitOpsFixture();
	private Path repo;

	@BeforeEach
	void repository() throws Exception {
		repo = GitOpsFixture.repo(dir, "w");
	}

	private RepositoryInfo open() throws Exception {
		try (RepositoryClient client = fx.createClientEnvironment(new FilePath(repo))) {
			return RepositoryInfo.openWithDefaults(repo, client.openRepository(), GitOpsFixture.GIT);
		}
	}

	/** The commit environment as far as the comment handling reads it: only the comment mode. */
	private static CommentLineHandler comments(SubjectChoice mode) {
		Object options = Proxy.newProxyInstance(CommitOptions.class.getClassLoader(), new Class<?>[] {CommitOptions.class},
				(proxy, method, args) -> method.getName().equals("getCommentMode") ? mode : null);
		Object environment = Proxy.newProxyInstance(CommitEnvironment.class.getClassLoader(), new Class<?>[] {CommitEnvironment.class},
				(proxy, method, args) -> method.getName().equals("getCommitOptions") ? options : null);
		return new CommentLineHandler((CommitEnvironment) environment);
	}

	@Test
	void templateCommentsAndRewrap() throws Exception {
		Path template = dir.resolve("template.txt");
		Files.writeString(template, "Subject\n\n; say why\n");
		git(repo, "config", "commit.template", template.toString());
		git(repo, "config", "core.commentChar", ";");
		RepositoryInfo repository = open();
		assertEquals("Subject\n\n; say why\n", CommitMessages.readRepositoryMessage(repository));

		CommentLineHandler handler = comments(SubjectChoice.DISCARD);
		handler.configure(repository);
		String message = "Fix the parser\n; a comment\n\nThe parser   dropped the\nlast token of every line.\n"
				+ "- first point that is long enough to wrap\n  around\n- second";
		String rewrapped = new CommitMessageRewrapper(30, handler.getCommentFilter()).rewrap(message);
		assertEquals("Fix the parser\n; a comment\n\n"
				+ "The parser dropped the last\ntoken of every line.\n"
				+ "- first point that is long\n  enough to wrap around\n- second\n", rewrapped);
		assertEquals(message.replace("; a comment\n", ""), handler.processMessage(message));
		assertEquals(message, comments(SubjectChoice.LITERAL).processMessage(message));
	}

	@Test
	void pendingMergeMessageWinsOverTheTemplateAndAMissingTemplateIsNone() throws Exception {
		git(repo, "config", "commit.template", dir.resolve("missing.txt").toString());
		assertNull(CommitMessages.readRepositoryMessage(open()));

		Files.writeString(repo.resolve(".git/MERGE_MSG"), "Merge branch 'side'\n");
		assertEquals("Merge branch 'side'", CommitMessages.readRepositoryMessage(open()));
	}

	@Test
	void jiraIssuesBecomeOneLineEach() {
		IssueType bug = IssueType.fromId("1");
		assertEquals("AB-1: Crash on start\nAB-22: Slow log", JiraIssueManager.describeIssues(List.of(
				new JiraIssue("AB-1", "Crash on start", null, bug, null, List.of(), List.of()),
				new JiraIssue("AB-22", "Slow log", null, bug, null, List.of(), List.of()))));
		assertEquals("", JiraIssueManager.describeIssues(List.of()));
	}

	@Test
	void aiProfilesAndPromptFromTheGitConfig() throws Exception {
		git(repo, "config", "ai-llm.local.type", "ollama");
		git(repo, "config", "ai-llm.local.url", "http://localhost:1/x");
		git(repo, "config", "ai-llm.local.model", "m");
		git(repo, "config", "ai-llm.off.type", "openai");
		git(repo, "config", "ai-llm.off.url", "http://localhost:1/");
		git(repo, "config", "ai-llm.off.model", "m");
		git(repo, "config", "ai-llm.off.enabled", "false");
		RepositoryInfo repository = open();

		// without profiles, each enabled LLM gets a default one
		AiConfig defaults = AiConfig.load(repository.getCredentials(), repository.getConfig());
		assertEquals(1, defaults.getCommitProfiles().size());
		CommitMessagePrompt profile = defaults.getCommitProfiles().getFirst();
		assertEquals("http://localhost:1/x/", profile.getLlm().getUri().toString());
		assertEquals(8192, profile.getMaxDiffSize());
		assertEquals(CommitMessagePrompt.DEFAULT_PROMPT + "\n\nThe changes as Git diff:\n\n+a", profile.buildPrompt(" \n", "+a".getBytes(StandardCharsets.UTF_8)));

		Files.writeString(repo.resolve(".git/prompt.txt"), "Be brief.\r\n");
		git(repo, "config", "ai-commit-message.maxDiffSize", "100");
		git(repo, "config", "ai-commit-message.short.llm", "local");
		git(repo, "config", "ai-commit-message.short.mode", "replace");
		git(repo, "config", "ai-commit-message.short.promptFile", "prompt.txt");
		repository = open();
		profile = AiConfig.load(repository.getCredentials(), repository.getConfig()).getCommitProfiles().getFirst();
		assertEquals("short", profile.getTitle());
		assertEquals(MessageMode.REPLACE, profile.getMode());
		assertEquals(100, profile.getMaxDiffSize());
		assertEquals("Be brief.\n\nThe current commit message, which may be a draft or contain hints:\n\nfix #1"
				+ "\n\nThe changes as Git diff:\n\n-b", profile.buildPrompt("fix #1", "-b".getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void badAiSettingsAreReported() throws Exception {
		git(repo, "config", "ai-llm.a.type", "ollama");
		git(repo, "config", "ai-llm.a.url", "http://localhost:1/");
		git(repo, "config", "ai-llm.a.model", "m");
		git(repo, "config", "ai-llm.a.enabled", "false");
		git(repo, "config", "ai-commit-message.p.llm", "a");
		assertEquals("LLM 'a' not found.", assertThrows(GitConfigException.class, () -> load()).getMessage());

		git(repo, "config", "ai-llm.a.enabled", "true");
		git(repo, "config", "ai-commit-message.p.mode", "Merge");
		assertEquals("Invalid mode 'Merge'", assertThrows(GitConfigException.class, () -> load()).getMessage());

		git(repo, "config", "--unset", "ai-commit-message.p.mode");
		git(repo, "config", "ai-llm.a.parameters", "[1]");
		assertTrue(assertThrows(GitConfigException.class, () -> load()).getMessage().startsWith("Invalid parameter specification"));

		git(repo, "config", "ai-llm.a.type", "gpt");
		assertEquals("Invalid ai-llm type 'gpt'", assertThrows(GitConfigException.class, () -> load()).getMessage());
	}

	private AiConfig load() throws Exception {
		RepositoryInfo repository = open();
		return AiConfig.load(repository.getCredentials(), repository.getConfig());
	}

	/** Streams the chunks through the reply parser of the type, as the composer does. */
	private static String reply(LlmType type, String... chunks) {
		StringBuilder text = new StringBuilder();
		StringBuilder thoughts = new StringBuilder();
		LineSink sink = type.getResponseParser().wrap(new ConsumerLineSink(
				(java.util.function.Consumer<String>) text::append, (java.util.function.Consumer<String>) thoughts::append));
		for (String chunk : chunks) {
			sink.onLine(chunk);
		}
		sink.finish();
		return thoughts.isEmpty() ? text.toString() : thoughts + "|" + text;
	}

	@Test
	void llmRepliesAreCleanedWhileTheyStream() {
		assertEquals("Fix it\n\nBody", reply(LlmType.OPENAI, "\n``", "`text\nFix", " it\n\nBo", "dy\n`", "``\n "));
		assertEquals("Fix it\n```", reply(LlmType.GITHUB, "Fix it\n```"), "no opening fence, nothing stripped");
		assertEquals("plan|Fix it", reply(LlmType.OLLAMA, "<thi", "nk>plan</th", "ink>\n\nFix it\n"));
		assertEquals("a <b> c <", reply(LlmType.OLLAMA, "a <b", "> c <"), "no tag: the held back < comes at the end");
	}
}
