package norterex;

import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitLinkHandler implements StateStore {
	private final @Nullable CommitIdRevealer revealer;
	private final @Nullable RepositoryTreeFactory repository;
	private final @Nullable RootProvider root;
	private final @NotNull Executor executor;
	private final @NotNull ShellScope parent;
	/**
	 * Passed to DisplayManager.syncExec when a commit is revealed; it stays null until setControl
	 * is called.
	 */
	private Control control;

	/**
	 * The executor and parent are required; each of the other three may be null, and any null one
	 * turns off commit-link handling in extractCommitId.
	 */
	public CommitLinkHandler(@Nullable CommitIdRevealer revealer, @Nullable RepositoryTreeFactory repository,
			@Nullable RootProvider root, @NotNull Executor executor, @NotNull ShellScope parent) {
		if (executor == null) {
			nullCheckFailed(0);
		}
		if (parent == null) {
			nullCheckFailed(1);
		}
		this.revealer = revealer;
		this.repository = repository;
		this.root = root;
		this.executor = executor;
		this.parent = parent;
	}

	/**
	 * Checks the commit link first, then mailto, then copy-commit, and hands any URI that fits
	 * none of them to BrowserLauncher.
	 */
	@Override
	public void setValue(@NotNull String uri, Object data) {
		if (uri == null) {
			nullCheckFailed(2);
		}
		String id = extractCommitId(uri);
		if (id != null) {
			revealCommit(id);
			return;
		}
		Pair<String, String> mail = CommitInfoWriter.parseMailtoLink(uri);
		if (mail != null) {
			composeMail(mail);
			return;
		}
		Sha1Digest digest = CommitInfoWriter.parseCopyCommitLink(uri);
		if (digest != null) {
			// The clipboard gets the abbreviated form of the digest, not the full hex.
			DisplayManager.copyToClipboard(ObjectIds.abbreviate(digest));
		} else {
			BrowserLauncher.open(uri);
		}
	}

	/**
	 * Returns null for plain URLs and for commit links whose ID fails ObjectIds.isValidId, so only
	 * valid commit links and mailto links get a describing text.
	 */
	@Override
	@Nullable
	public String getValue(@NotNull String key) {
		if (key == null) {
			nullCheckFailed(3);
		}
		String id = extractCommitId(key);
		if (id != null && ObjectIds.isValidId(id)) {
			return "Select commit with ID " + ObjectIds.shorten(id);
		}
		Pair<String, String> mail = CommitInfoWriter.parseMailtoLink(key);
		if (mail != null) {
			return "Compose email to '" + mail.first + "'.";
		}
		return null;
	}

	/**
	 * Uses the same link order as setValue; each branch adds its own actions and returns, so a URI
	 * never gets actions for more than one link kind.
	 */
	@Override
	public void setValueWithMenu(@NotNull String key, Object value, @NotNull MenuBuilder menu,
			@NotNull Control menuControl) {
		if (key == null) {
			nullCheckFailed(4);
		}
		if (menu == null) {
			nullCheckFailed(5);
		}
		if (menuControl == null) {
			nullCheckFailed(6);
		}
		String commit = extractCommitId(key);
		if (commit != null) {
			menu.addDefault(new RevealCommitAction(this, "Reveal Commit", commit));
			menu.add(createAction("Copy ID", ObjectIds.toDisplayText(commit)));
			return;
		}
		Sha1Digest digest = CommitInfoWriter.parseCopyCommitLink(key);
		if (digest != null) {
			String id = ObjectIds.abbreviate(digest);
			menu.add(createAction("Copy ID", id));
			String longId = digest.toHexString();
			// The full ID is added only when abbreviation shortened it. For example, a 7-character
			// abbreviation of a 40-character SHA-1 hex adds "Copy Full ID"; an equal length does
			// not.
			if (id.length() < longId.length()) {
				menu.add(createAction("Copy Full ID", longId));
			}
			return;
		}
		Pair<String, String> mail = CommitInfoWriter.parseMailtoLink(key);
		if (mail != null) {
			menu.addDefault(new ComposeMailAction(this, UiStrings.ellipsize("Send Mail"), mail));
			menu.add(createAction("Copy Email Address", mail.first));
		} else {
			menu.addDefault(new BrowserOpenTask("Open in Browser", key, "Open Browser", parent));
			menu.add(createAction("Copy URL", key));
		}
	}

	public void setControl(Control control) {
		this.control = control;
	}

	/**
	 * Every "Copy ..." menu entry is built here, so a subclass can override this to supply a
	 * different copy action.
	 */
	protected Action createAction(String text, String value) {
		return new CopyLinkValueAction(this, text, value);
	}

	public void revealCommit(@NotNull String id) {
		if (id == null) {
			nullCheckFailed(7);
		}
		// An ID that does not match HASH_PATTERN is reported in a later info dialog, and no
		// repository is opened.
		if (!CommitInfoWriter.HASH_PATTERN.matcher(id).matches()) {
			MessageDialogs.showInfoLater("sgLogInfoDetailsCommitNotValid", "Commit not valid",
					"Text '" + id + "' is no valid SHA.", null, false, parent);
			return;
		}
		// requireNotNull requires a root provider. If that provider has no root paths, the request
		// is dropped without any message.
		RepoPaths paths = Assertions.requireNotNull(root).getRoot();
		if (paths == null) {
			return;
		}
		executor.execute(() -> {
			try {
				// Opening, validation and revision parsing can throw GitException; it is shown as
				// an error rather than escaping the executor task.
				Repository6 open = Assertions.requireNotNull(repository)
						.open(paths.getRootPath(), TreeChecker.DEFAULT);
				try {
					open.checkValid();
					Sha1Digest digest = open.parseRevision(id);
					DisplayManager.syncExec(() -> {
						Assertions.requireNotNull(revealer).reveal(digest);
					}, control);
				} finally {
					// release runs even when checkValid or parseRevision throws, so the opened
					// repository is always released.
					open.release();
				}
			} catch (GitException e) {
				CommandErrors.showError(e, false, parent);
			}
		});
	}

	/**
	 * Hands the address/subject pair to a ComposeMailJob that uses this handler's executor and
	 * opens against the parent scope.
	 */
	void composeMail(Pair<String, String> email) {
		new ComposeMailJob(this, executor, email).open(parent);
	}

	private @Nullable String extractCommitId(String uri) {
		if (revealer == null || repository == null || root == null) {
			return null;
		}
		final String protocol = "norterex://selectCommit?";
		return uri.startsWith(protocol) ? uri.substring(protocol.length()) : null;
	}

	/**
	 * Maps each check code to the zero-based position of the null parameter in its method. Codes 0
	 * and 1 are the constructor's executor (3) and parent (4), and codes 5 and 6 are
	 * setValueWithMenu's menu (2) and menuControl (3). The other codes are first parameters (0).
	 */
	private static void nullCheckFailed(int lind) {
		Object[] classInvocationTuple = switch (lind) {
		case 3, 4, 7, 2 -> new Object[] { "0" };
		case 5 -> new Object[] { "2" };
		case 1 -> new Object[] { "4" };
		default -> new Object[] { "3" };
		};
		String exceptionMessage = String.format("Argument %s for @NotNull parameter must not be null",
				classInvocationTuple);
		throw new IllegalArgumentException(exceptionMessage);
	}
}
