package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.norterex.ActionIds;
import com.miratra.norterex.WindowTestApp;
import stubs.github.GitHubStub;

/**
 * A GitHub Enterprise account added in the main window's Preferences, Hosting Providers page, at
 * the GitHub stand-in: a wrong token gives the server's message, the right one adds the account
 * with its login, and Ok keeps it.
 */
class HostingAccountsWindowTest {
	@TempDir
	Path dir;
	private final GitHubStub server = startServer();

	private static GitHubStub startServer() {
		try {
			GitHubStub server = GitHubStub.start(0);
			server.addUser("octo", "ghp_stubtoken");
			return server;
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@AfterEach
	void stop() {
		server.close();
	}

	@Test
	void accountAddedOnHostingProvidersPage() throws Exception {
		WindowTestApp app = WindowTestApp.get();
		plainPasswordStore(app);
		WorkTreeFrame frame = (WorkTreeFrame) app.open(GitOpsFixture.repo(dir, "r"));
		frame.actionBindings.getMainRegistry().findAction(ActionIds.preferences).run();
		Shell preferences = shell(app, "Preferences");
		// the Add button's menu, filled as its click fills it, and its GitHub Enterprise entry
		Menu menu = new Menu(preferences, SWT.POP_UP);
		for (Button button : find(preferences, Button.class, b -> b.getData("norterex.action") instanceof MenuButtonAction)) {
			((MenuButtonAction) button.getData("norterex.action")).owner.popupFiller.fillMenu(menu, null);
		}
		Arrays.stream(menu.getItems()).filter(item -> item.getText().replace("&", "").startsWith("GitHub Enterprise")).findFirst().orElseThrow()
			.notifyListeners(SWT.Selection, new Event());

		Shell add = shell(app, "Add Hosting Provider");
		List<Text> fields = find(add, Text.class, text -> true);
		fields.get(0).setText(server.getBaseUrl());
		fields.get(1).setText("wrong");
		press(app, add, "Add");
		Shell failed = shell(app, "Command Failed");
		assertEquals(List.of("HTTP 401: {\"message\":\"Bad credentials\"}"), find(failed, StyledText.class, text -> true).stream().map(StyledText::getText).toList());
		press(app, failed, "OK");

		fields.get(1).setText("ghp_stubtoken");
		press(app, add, "Add");
		app.pumpUntil(add::isDisposed, 30_000);
		press(app, preferences, "OK");
		app.pumpUntil(preferences::isDisposed, 30_000);

		List<String> accounts = new ArrayList<>();
		for (ProviderStore account : app.model.getRepoCatalog().findProviders("github.enterprise")) {
			accounts.add(((GitHubAccount) account).getAccount() + "@" + ((GitHubAccount) account).getRootUrl());
		}
		assertEquals(List.of("octo@" + server.getBaseUrl()), accounts);
	}

	/** A password store without master password, as its first use sets it up when the user declines one. */
	static void plainPasswordStore(WindowTestApp app) {
		app.model.getPasswordStore().getStoreAsync(new PasswordService() {
			public void startCheck(PasswordStore2 store, Callback2 callback) { callback.accept(""); }
			public void startStore(PasswordStore2 store, Callback2 callback) { callback.accept(""); }
			public void showMessage(String title, String text, String value, String details) {}
		}, store -> {});
	}

	/** The visible shell of that title, once it shows. */
	static Shell shell(WindowTestApp app, String title) {
		Shell[] found = new Shell[1];
		app.pumpUntil(() -> {
			dismissNotice(app);
			found[0] = Arrays.stream(app.display.getShells()).filter(shell -> !shell.isDisposed() && shell.isVisible() && shell.getText().startsWith(title))
				.findFirst().orElse(null);
			return found[0] != null;
		}, 30_000);
		return found[0];
	}

	static <T extends Control> List<T> find(Composite parent, Class<T> type, Predicate<T> filter) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && filter.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite composite) {
				found.addAll(find(composite, type, filter));
			}
		}
		return found;
	}

	/** Answers the notice that the password store has no master password, wherever it shows. */
	static void dismissNotice(WindowTestApp app) {
		for (Shell shell : app.display.getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && shell.getText().startsWith("Password Store")) {
				find(shell, Button.class, b -> b.getText().replace("&", "").equals("OK")).getFirst().notifyListeners(SWT.Selection, new Event());
			}
		}
	}

	/** Clicks the shell's button of that text once it is enabled. */
	static void press(WindowTestApp app, Shell shell, String text) {
		Predicate<Button> named = b -> b.getText().replace("&", "").equals(text);
		app.pumpUntil(() -> {
			dismissNotice(app);
			return !find(shell, Button.class, named.and(Button::isEnabled)).isEmpty();
		}, 10_000);
		find(shell, Button.class, named.and(Button::isEnabled)).getFirst().notifyListeners(SWT.Selection, new Event());
	}
}

