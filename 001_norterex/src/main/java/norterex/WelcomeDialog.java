/*
 * Start-up dialog with three radio choices: add or create a local repository, clone one, or reopen
 * one picked from a list of the RepositoryLocator's visible repositories. The dialog acts as its
 * own EditorChecker for all three radio fields, so checkEditor decides whether the current choice
 * is valid. refreshList reruns that check each time the list is rebuilt, including when a
 * DialogRefreshListener reports repository events. hasChildShells and disposeShell copy the
 * choices and the start-up check box into fields, and the public getters return those fields.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.Icons;

final class WelcomeDialog extends ConfigurableDialog implements EditorChecker
{
	final RepositoryLocator repositoryManager;

	private RadioField openExistingButton;
	private RadioField cloneButton;
	private RadioField reopenButton;
	private ControlState recentList;
	private Button showOnStartupCheck;

	/**
	 * Stays false until setInitialFocus runs, and only after that does an in-use repository fail
	 * validation with a message.
	 */
	private boolean cancelled;

	private Set selectedRepositories;
	private boolean existingSelected;
	private boolean cloneSelected;
	private boolean showOnStartup;

	public WelcomeDialog(@NotNull final RepositoryLocator repositoryManager, @NotNull final WindowPlacementProvider settings, @NotNull final ShellScope scope)
	{
		super(SWT.DIALOG_TRIM | SWT.RESIZE, "sgWelcome", "What do you want to do?", "Select whether to open a new, local repository, clone a (remote) repository or open an existing repository.", Icons.getSymbolImage(), scope);

		this.repositoryManager = repositoryManager;

		setTitle("Welcome to " + AppInfo.getName());

		setPlacer("welcome", settings);

		getCancelButton().setText(UiStrings.closeLabel());
	}

	@Override
	@NotNull
	protected Control createMainControl(@NotNull final Composite parent)
	{
		final Composite mainPanel = WidgetFactory.createPanel(parent);

		final ButtonGroup repositoryGroup = new ButtonGroup();

		openExistingButton = new RadioField("Add an existing local or create a new repository", repositoryGroup, mainPanel);
		cloneButton = new RadioField("Clone existing repository", repositoryGroup, mainPanel);
		reopenButton = new RadioField(LabelFactory.withColon("Reopen previously used repository"), repositoryGroup, mainPanel);

		recentList = new ControlState(false, mainPanel);
		recentList.setSingleSelection();
		recentList.addColumn(new RepositoryLabelProvider(this, ""));
		recentList.setVisibleSize(7, 200);
		// Focusing the table selects the reopen choice, so using the list implies that option.
		recentList.getTable().addListener(SWT.FocusIn, event -> reopenButton.notifyGroup());
		refreshList();
		// A double-click validates when reopen is already chosen; otherwise it only switches the
		// choice to reopen.
		recentList.addDoubleClickListener(() -> {
			if (reopenButton.isChecked())
			{
				isRegistryValid();
			}
			else
			{
				reopenButton.notifyGroup();
			}
		});
		registerEditors(getEditorCheckRegistry());
		// the list's selection is checked again as no registered editor reports it
		recentList.addSelectionListener(this::onSelectionChanged);

		final DialogRefreshListener repositoryListener = new DialogRefreshListener(this);
		repositoryManager.addListener(repositoryListener);
		// Removing the listener when the table is disposed pairs it with the registration above,
		// so the locator keeps no reference to the dialog once the table is gone.
		recentList.getTable().addListener(SWT.Dispose, event -> repositoryManager.removeListener(repositoryListener));

		openExistingButton.bind(uiTracker);
		cloneButton.bind(uiTracker);
		reopenButton.bind(uiTracker);

		recentList.setColumnOrder(recentList.getColumnDefinitions());

		final GridBuilder gl = GridBuilder.create(mainPanel);

		gl.beginGrid();
		gl.setMargins();
		gl.addIndentColumn();
		gl.addFillColumn();

		gl.newRow();
		gl.addGap();

		gl.newRow();
		gl.addGap();

		gl.newRow();
		gl.addGap();

		gl.addFillRow();

		gl.place(openExistingButton, 0, 0, 1, 2);
		gl.place(cloneButton, 2, 0, 1, 2);
		gl.place(reopenButton, 4, 0, 1, 2);
		gl.place(recentList.getControl(), 6, 1);

		return mainPanel;
	}

	@Override
	protected void populate(@NotNull final ButtonPanel bb)
	{
		showOnStartupCheck = bb.addCheckBox("Show this dialog if no repository was opened");
		// The box starts checked, and its value is read in disposeShell.
		showOnStartupCheck.setSelection(true);
		uiTracker.add(showOnStartupCheck);

		super.populate(bb);
	}

	@Override
	public void checkEditor(@NotNull final Editor editor) throws ValidationException
	{
		// Add and clone need no further input, so they always pass.
		if (openExistingButton.isChecked() || cloneButton.isChecked())
		{
			return;
		}

		final List<RepositoryListEntry> recentSelection = getRecentSelection();
		if (recentSelection.isEmpty())
		{
			throw new ValidationException();
		}

		// No selected repository may be in use; one repository in use fails the check even when
		// the others are free.
		for (final RepositoryListEntry repository : recentSelection)
		{
			if (repository.isInUse())
			{
				if (cancelled)
				{
					throw new ValidationException("Select a not-yet-opened repository.");
				}

				throw new ValidationException();
			}
		}
	}

	@Override
	protected void hasChildShells()
	{
		// The choices are copied before the base call, and the getters read these copies rather
		// than the widgets.
		selectedRepositories = new HashSet<>(getRecentSelection());
		existingSelected = openExistingButton.isChecked();
		cloneSelected = cloneButton.isChecked();

		super.hasChildShells();
	}

	@Override
	protected void disposeShell(final int returnCode)
	{
		// Read before the base call so that isShowOnStartup keeps the value from the check box.
		showOnStartup = showOnStartupCheck.getSelection();

		super.disposeShell(returnCode);
	}

	@Override
	protected void setInitialFocus()
	{
		cancelled = true;
		super.setInitialFocus();
	}

	@Override
	protected void focusFirstControl()
	{
		// When there are rows, the first one is preselected and scrolled into view; otherwise the
		// base class chooses the focus.
		if (recentList.getRowCount() > 0)
		{
			recentList.selectFirst();
			recentList.scrollToSelection();
		}
		else
		{
			super.focusFirstControl();
		}
	}

	@NotNull
	public Set getSelectedRepositories()
	{
		return selectedRepositories;
	}

	public boolean isExistingSelected()
	{
		return existingSelected;
	}

	public boolean isCloneSelected()
	{
		return cloneSelected;
	}

	public boolean isShowOnStartup()
	{
		return showOnStartup;
	}

	private List getRecentSelection()
	{
		// Returns the table selection only while reopen is checked, so checkEditor sees an empty
		// list for the other two choices.
		return reopenButton.isChecked() ? recentList.getSelectedRows() : Collections.emptyList();
	}

	final void refreshList()
	{
		final List<RepositoryListEntry> repositories = RepositoriesMenu.visibleRepositories(repositoryManager, true);

		recentList.setRows(repositories);

		// An empty list forces the add-or-create choice and disables the reopen controls. A
		// non-empty list enables them and selects reopen, replacing whatever choice the user made
		// before the refresh.
		if (recentList.getRowCount() == 0)
		{
			openExistingButton.notifyGroup();
			reopenButton.setEnabled(false);
			recentList.setEnabled(false);
		}
		else
		{
			reopenButton.setEnabled(true);
			reopenButton.notifyGroup();
			recentList.setEnabled(true);
		}

		// Re-validates because both the rows and the chosen option may have changed.
		isRegistryValid();
	}

	private void registerEditors(final CheckerRegistry validator)
	{
		validator.registerCheckingEditor(openExistingButton, this);
		validator.registerCheckingEditor(cloneButton, this);
		validator.registerCheckingEditor(reopenButton, this);
	}
}
