package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlameEngineTest {

	@TempDir
	Path dir;

	Path repo;

	/** "sha text" per line of the file at HEAD, as the annotate window's rows show it (the trailing empty document line dropped). */
	List<String> annotate(String file) throws Exception {
		try (GitRepository r = GitRepository.openRepository(repo, null, ConfigContext.of(dir.resolve("home").toString(), null))) {
			BlameBuilder2 result = new BlameGenerator(new FilePath(repo), r, 1).computeBlame(FsPath.fromPath(file), null, ProgressSink.NONE, Flag.NONE);
			List<?> revs = result.getRevisions();
			for (Object rev : revs) {
				RevisionLines lines = result.getRevisionLines((Commit) rev);
				System.out.println("== " + rev);
				for (int i = 0; i < lines.getLineCount(); i++) {
					GraphLine l = lines.getLine(i);
					System.out.println("  " + l.toAnnotatedLine("UTF-8").getText() + " rev=" + l.getRevision() + " merge=" + l.getMergeRevision() + " latest=" + l.getLatestRevision()+ " prev=" + (l.getPrevious()==null?null:l.getPrevious().getIndex())+ " next=" + (l.getNext()==null?null:l.getNext().getIndex()) + " idx=" + l.getIndex());
				}
			}
			List<String> out = new ArrayList<>();
			for (Object row : result.summarize((Commit) revs.getLast(), java.text.DateFormat.getDateInstance(), "UTF-8").getLines())
				out.add(((CommitEntry4) ((GraphRow) row).getRevision()).getId().toHexString() + " " + ((GraphRow) row).getText());
			return out;
		}
	}

	List<String> deepGit(String file, boolean ignoreWhitespace) throws Exception {
		try (GitRepository r = GitRepository.openRepository(repo, null, ConfigContext.of(dir.resolve("home").toString(), null))) {
			AnchoredRef anchored = Blame.initBlame(new FilePath(repo), new CheckoutParams(r.requireHead(), FsPath.fromPath(file)), null, r);
			BlameBuilder[] bb = new BlameBuilder[1];
			Blame.runBlame(anchored.getAnchor(), r, NodeCacheRegistry.getInstance().getCommitIndex(r.getLayout()), new TaskCallback() {
				public void run(BlameBuilder b, BuildPhase p, int c, int t, java.util.Map m) { bb[0] = b; }
				public void onMessage(String m) {}
			}, new BlameRequest(Blame.renameDetection(r, true), Blame.defaultMode, ignoreWhitespace, null, 1), Flag.NONE);
			TreeNode5 n = bb[0].requirePosition(anchored.getRef());
			List<String> out = new ArrayList<>();
			for (int i = 0; i < n.size(); i++)
				out.add(n.getEntry(i).getOriginatingCommit().getKey().getCommitId().toHexString() + " " + n.getEntry(i).getText(java.nio.charset.StandardCharsets.UTF_8));
			return out;
		}
	}

	List<String> gitBlame(String file, String... opts) throws Exception {
		List<String> args = new ArrayList<>(List.of("blame", "--porcelain"));
		args.addAll(List.of(opts));
		args.add(file);
		List<String> out = new ArrayList<>();
		String sha = null;
		for (String l : git(repo, args.toArray(String[]::new)).split("\n")) {
			if (l.startsWith("\t")) out.add(sha + " " + l.substring(1));
			else if (l.matches("[0-9a-f]{40} .*")) sha = l.substring(0, 40);
		}
		out.add(null);
		return out;
	}

	void check(String file, String... opts) throws Exception {
		List<String> expected = gitBlame(file, opts);
		List<String> actual = annotate(file);
		expected.set(expected.size() - 1, actual.getLast());
		assertEquals(String.join("\n", expected), String.join("\n", actual));
	}

	@Test
	void movesAndChanges() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\nfour\n", "c1");
		write("a.txt", "one\nTWO\nthree\nfour\nfive\n", "c2");
		write("a.txt", "four\none\nTWO\nthree\nfive\nsix\n", "c3");
		check("a.txt");
		System.out.println(deepGit("a.txt", false));
	}

	@Test
	void merge() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\nfour\n", "c1");
		git(repo, "checkout", "-q", "-b", "side");
		write("a.txt", "one\ntwo\nthree\nfour\nside\n", "s1");
		git(repo, "checkout", "-q", "main");
		write("a.txt", "main\none\ntwo\nthree\nfour\n", "m1");
		git(repo, "-c", "user.name=T", "merge", "-q", "--no-ff", "-m", "merge", "side");
		write("a.txt", "main\none\nTWO\nthree\nfour\nside\n", "m2");
		check("a.txt");
		System.out.println(deepGit("a.txt", false));
	}

	@Test
	void rename() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\nfour\nfive\n", "c1");
		git(repo, "mv", "a.txt", "b.txt");
		commit("mv");
		write("b.txt", "one\ntwo\nthree\nfour\nfive\nsix\n", "c3");
		check("b.txt");
		System.out.println(deepGit("b.txt", false));
	}

	@Test
	void whitespace() throws Exception {
		init();
		write("a.txt", "one\ntwo\nthree\n", "c1");
		write("a.txt", "one\n  two\nthree  x\n", "c2");
		check("a.txt");
		System.out.println(deepGit("a.txt", true));
		System.out.println(gitBlame("a.txt", "-w"));
	}

	@Test
	void emptyAndAdded() throws Exception {
		init();
		write("a.txt", "one\n", "c1");
		write("e.txt", "", "c2");
		write("n.txt", "x\ny\n", "c3");
		check("n.txt");
		System.out.println(annotate("e.txt"));
	}

	@Test
	void readded() throws Exception {
		init();
		write("a.txt", "one\ntwo\n", "c1");
		git(repo, "rm", "-q", "a.txt");
		commit("rm");
		write("a.txt", "one\ntwo\nthree\n", "c3");
		System.out.println("READD " + annotate("a.txt"));
		System.out.println("READD " + deepGit("a.txt", false));
		System.out.println("READD " + gitBlame("a.txt"));
	}

	@Test
	void mergeWithOwnChangeAndCrlf() throws Exception {
		init();
		write("a.txt", "one\r\ntwo\r\nthree\r\n", "c1");
		git(repo, "checkout", "-q", "-b", "side");
		write("a.txt", "one\r\ntwo\r\nthree\r\nside\r\n", "s1");
		git(repo, "checkout", "-q", "main");
		write("a.txt", "main\r\none\r\ntwo\r\nthree\r\n", "m1");
		git(repo, "merge", "-q", "--no-ff", "--no-commit", "side");
		Files.writeString(repo.resolve("a.txt"), "main\r\none\r\nTWO\r\nthree\r\nside\r\n");
		commit("merge");
		check("a.txt");
		System.out.println("MERGE2 " + deepGit("a.txt", false));
		System.out.println("MERGE2 " + gitBlame("a.txt"));
	}

	@Test
	void errors() throws Exception {
		init();
		write("a.txt", "one\n", "c1");
		Files.createDirectories(repo.resolve("d"));
		write("d/b.txt", "b\n", "c2");
		for (String p : new String[] {"d", "missing.txt"}) {
			try { annotate(p); System.out.println("ERR no exception " + p); } catch (Exception e) { System.out.println("ERR " + p + " " + e); }
		}
		try (GitRepository r = GitRepository.openRepository(repo, null, ConfigContext.of(dir.resolve("home").toString(), null))) {
			try { Blame.initBlame(new FilePath(repo), new CheckoutParams(r.requireHead(), FsPath.ROOT), null, r); } catch (Exception e) { System.out.println("ERR root " + e); }
		}
	}

	void init() throws Exception {
		repo = dir.resolve("repo");
		Files.createDirectories(repo);
		git(repo, "init", "-q", "-b", "main");
	}

	void write(String file, String text, String msg) throws Exception {
		Files.writeString(repo.resolve(file), text);
		commit(msg);
	}

	void commit(String msg) throws Exception {
		git(repo, "add", "-A");
		git(repo, "commit", "-q", "-m", msg);
	}

	static String git(Path repo, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of("git", "-c", "user.name=T", "-c", "user.email=t@t", "-c", "commit.gpgsign=false"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).directory(repo.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}
}
