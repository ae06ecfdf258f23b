/*
 * Dialog for adding or editing a review user through name, email, aliases and contact URI fields.
 * createMainControl builds the fields, registers this dialog as the checker for each of them, and
 * lays them out with hint labels. apply fills the fields from a user. runLoadWith writes them back
 * into a given or new user and hands that user to a consumer. processItem rejects a user that
 * clashes with the entered name and email. The fields exist only after createMainControl, so the
 * other methods rely on it having run.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
final class UserEditDialog extends IterableTask implements EditorChecker {

	private TextField nameField;

	private TextField emailField;

	private TextField aliasesField;

	private TextField contactField;

	public UserEditDialog(String headline, String title, @NotNull ShellScope scope)
	{
		super("sgReviewUserAddEdit", title, "Enter the user's name and email address (as used for Git), one or more space- or comma-separated aliases and optional contact details.", headline, scope);

		updateUniqueItem(ComponentKind.dialogHeadline, ListenerChange.remove);
		updateUniqueItem(ComponentKind.windowTitle, ListenerChange.remove);
	}

	@Override
	public void checkEditor(@NotNull Editor editor)
		throws ValidationException
	{
		// Name and email share one branch that checks only the email, so editing the name also
		// revalidates the email; the contact field has no check.
		if (editor != nameField && editor != emailField) {
			if (editor == aliasesField) {
				// Null text means no alias was entered. Otherwise each split alias must pass
				// ReviewUserList.isValidName, and the first failing alias is named in the message.
				if (aliasesField.getText() == null) {
					throw new ValidationException("Enter at least one alias.");
				}

				List keys = splitAliases(aliasesField.getRawText());
				Iterator iterator = keys.iterator();

				while (iterator.hasNext()) {
					String alias = (String) iterator.next();
					if (!ReviewUserList.isValidName(alias)) {
						throw new ValidationException("Alias '" + alias + "' contains invalid characters.");
					}
				}
			}
		}
		else {
			String email = emailField.getText();
			if (email == null) {
				throw new ValidationException();
			}

			if (!isValidEmail(email)) {
				throw new ValidationException("Email address is not valid.");
			}

			refreshAfterLoad();
		}
	}

	protected void checkAlias(@NotNull ReviewUser user)
		throws ValidationException
	{
		String name = nameField.getText();
		String email = emailField.getRawText();
		// This passes when the user's login differs from the entered email, or when both names are
		// present and differ. It throws for the same email with a matching or missing name, e.g.
		// login "a@b", entered "a@b", entered name null.
		if (!user.getLogin().equals(email) || name != null && user.getName() != null && !user.getName().equals(name)) {
			return;
		}

		throw new ValidationException("There already exists another alias with the same name/email.");
	}

	@Override
	protected void onAccept() {
		nameField.requestFocus();
	}

	protected void populateFields(@NotNull ReviewUser user) {
		nameField.setText(user.getName());
		emailField.setText(user.getLogin());
		aliasesField.setText(AliasesFormatter.joinAliases(user));
		contactField.setText(user.getContact());
	}

	protected void applyFields(ReviewUser user, Consumer consumer) {
		// When no user is given a new one is created, so the consumer always receives a user
		// filled from the fields.
		if (user == null) {
			user = ReviewUser.newUser();
		}

		user.setName(nameField.getText());
		user.setLogin(emailField.getRawText());
		// Aliases replace the contents of the user's existing collection and are split the same
		// way as during validation.
		CollectionUtils.<String>replaceContents(user.getAliases(), splitAliases(aliasesField.getRawText()));
		user.setContact(contactField.getText());
		consumer.accept(user);
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull Composite composite) {
		Composite panel = WidgetFactory.createPanel(composite);
		nameField = TextField.create("Name", panel);
		emailField = TextField.create("Email", panel);
		aliasesField = TextField.create("Aliases", panel);
		contactField = TextField.create("Contact URI", panel);

		CheckerRegistry registrar = getEditorRegistrar();
		registrar.registerCheckingEditor(nameField, this);
		registrar.registerCheckingEditor(emailField, this);
		registrar.registerCheckingEditor(aliasesField, this);
		registrar.registerCheckingEditor(contactField, this);

		nameField.addListener(uiTracker);
		emailField.addListener(uiTracker);
		aliasesField.addListener(uiTracker);
		contactField.addListener(uiTracker);

		// The hint width is 400 times the panel's integer DPI factor, e.g. 800 at factor 2.
		int width = 400 * WidgetUtils.getDpiFactorOf(panel);
		GridBuilder grid = GridBuilder.create(panel);
		grid.startRow();

		grid.newSection();
		grid.addSpacer();

		grid.newSection();
		grid.startRow();

		grid.addControl(nameField, grid.columnIndex(), 0);
		grid.endRow();
		grid.addControl(emailField, grid.columnIndex(), 0);
		grid.endRow();
		grid.addControl(aliasesField, grid.columnIndex(), 0);
		grid.endRow();

		var font = DisplayManager.getDispatcher().getLabelFont();
		var aliasLabel = ControlFactory.createLabel(
				"Aliases have to be alphanumeric and can be used in comments, like '@bob please check'.",
				font,
				width,
				panel
		);

		grid.addWrapped(aliasLabel, grid.columnIndex(), 2);

		grid.endSection();
		grid.addControl(contactField, grid.columnIndex(), 0);
		grid.endRow();

		var contactLabel = ControlFactory.createLabel(
				"Contact URIs are the primary way to contact users through " + GitUser.getAuthorEmail() + ", e.g. 'mailto:bob@office.com' or 'skype:bob?chat'.",
				DisplayManager.getDispatcher().getLabelFont(),
				width,
				panel
		);

		grid.addWrapped(contactLabel, grid.columnIndex(), 2);

		return panel;
	}

	private static boolean isValidEmail(String email) {
		if (!GitRepository.isPathValid(FsPath.fromPath(email))) {
			return false;
		}

		String pattern = "^[a-zA-Z0-9.!#$%&'*+=?^_`{|}~-]+@[a-zA-Z0-9.!#$%&'*+=?^_`{|}~-]+$";
		return Pattern.compile("^[a-zA-Z0-9.!#$%&'*+=?^_`{|}~-]+@[a-zA-Z0-9.!#$%&'*+=?^_`{|}~-]+$").matcher(email).matches();
	}

	private static List splitAliases(@NotNull String text) {
		List list = new ArrayList();
		// Pieces from splitting on ", " are trimmed, and pieces that trim to null are dropped, so
		// the list holds only non-blank aliases.
		Iterator iterator = StringUtils.split(text, ", ", false).iterator();

		while (iterator.hasNext()) {
			String trimmed = StringUtils.trimToNull((String) iterator.next());
			if (trimmed != null) {
				list.add(trimmed);
			}
		}

		return list;
	}

	@Override
	protected void processItem(@NotNull Object o)
		throws ValidationException
	{
		checkAlias((ReviewUser)o);
	}

	@Override
	protected void runLoadWith(Object o, Consumer consumer) {
		applyFields((ReviewUser)o, consumer);
	}

	@Override
	protected void apply(@NotNull Object o) {
		populateFields((ReviewUser)o);
	}
}
